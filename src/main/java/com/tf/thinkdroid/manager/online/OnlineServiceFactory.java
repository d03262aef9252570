/*
 * Holds one process-wide OnlineService, created by reflection from ServiceManagerClass on first
 * request and given an application context and the latest state listener. Screens call
 * registerContext when they start and unregisterContext when they end. A counter tracks them, and
 * the context reference is dropped when it falls back to zero. getService and getServiceType both
 * go through createService, and getServiceType keeps the first type it reads in a static field.
 */
package com.tf.thinkdroid.manager.online;

import android.content.Context;

import com.tf.thinkdroid.common.app.TFApplication;

import com.tf.base.DebugFlags;

public class OnlineServiceFactory
{
   private static Class<? extends OnlineService> ServiceManagerClass = OnlineService.class;
   private static OnlineServiceFactory instance
                                                    = null;
   /**
    * Filled on the first getServiceType call; nothing here clears it, so it lasts for the life of
    * the process.
    */
   private static ServiceType cachedType;
   private boolean initialized                             = false;
   /**
    * Number of registerContext calls not yet matched by unregisterContext.
    */
   private int mApplicationContextCount                    = 0;
   private Context mApplicationContext;
   private OnlineStateListener listener;
   private OnlineService service;

   private OnlineServiceFactory() {
      // singleton
   }

   /**
    * A null context throws. Only the first context is kept, as its application context, and every
    * call replaces the listener with the newest one.
    */
   public static void registerContext(Context context, OnlineStateListener state) {
      OnlineServiceFactory factory = getInstance();
      if (DebugFlags.isEnabled()) {
         Thread.dumpStack();
      }
      if (context == null) {
         throw new RuntimeException("context is NULL !!!");
      } else {
         if (factory.mApplicationContext == null) {
            factory.mApplicationContext = context.getApplicationContext();
         }
         factory.mApplicationContextCount++;
         getInstance().listener = state;
         // a service made earlier reports to the latest listener too
         if (factory.service != null) {
            factory.service.setStateListener(state);
         }
      }
   }

   /**
    * When the count reaches zero, the context is dropped and the initialized flag is cleared; the
    * service object itself is kept. Calls with no context registered throw in debug builds and
    * otherwise reset the count to zero. The listener is cleared on every call, even when other
    * screens are still registered.
    */
   public static void unregisterContext() {
      OnlineServiceFactory factory = getInstance();
      if (factory.mApplicationContext != null) {
         if (factory.mApplicationContextCount > 0) {
            factory.mApplicationContextCount--;
            if (factory.mApplicationContextCount == 0) {
               if (factory.service != null && factory.initialized) {
                  factory.initialized = false;
               }
               factory.mApplicationContext = null;
            }
         }
      } else if (DebugFlags.isEnabled()) {
         throw new RuntimeException("Invalid mApplicationContextCount count");
      } else {
         factory.mApplicationContextCount = 0;
      }
      getInstance().listener = null;
   }

   public static OnlineService getService() {
      return getInstance().createService();
   }

   public static ServiceType getServiceType() {
      if (cachedType == null) {
         cachedType = getInstance().createService().getServiceType();
      }
      return cachedType;
   }

   /**
    * Builds the service once, with a check inside the lock so that two threads cannot both build
    * it. newInstance needs a public no-argument constructor, and any failure there is rethrown
    * unchecked.
    */
   private OnlineService createService() {
      if (service == null) {
         if (ServiceManagerClass == null) {
            throw new RuntimeException("ServiceManagerClass is null !!!");
         } else {
            synchronized (this) {
               if (service == null) {
                  Object object;
                  try {
                     object = ServiceManagerClass.newInstance();
                  } catch (Exception e) {
                     throw new RuntimeException(e);
                  }
                  service = (OnlineService) object;
                  if (service != null) {
                     if (mApplicationContext == null && TFApplication.applicationContext != null) {
                        // the program's context, when no screen registered one yet
                        mApplicationContext = TFApplication.applicationContext;
                     }
                     if (mApplicationContext == null) {
                        throw new RuntimeException("OnlineServiceFactory.registerContext(...) required !!!");
                     }
                     service.setContext(mApplicationContext);
                     service.setStateListener(listener);
                  }
               }
            }
         }
      }

      if (service != null && !this.initialized && this.mApplicationContext != null) {
         this.initialized = true;
      }

      return service;
   }

   /**
    * Lazily creates the singleton, with a second check inside the class lock.
    */
   private static final OnlineServiceFactory getInstance() {
      if (instance == null) {
         synchronized (OnlineServiceFactory.class) {
            if (instance == null) {
               instance = new OnlineServiceFactory();
            }
         }
      }
      return instance;
   }

   public enum ServiceType {
      DEFAULT_SERVICE, LGCLOUD_SERVICE, ONO_SERVICE, ZIMBRA_SERVICE
   }
}
