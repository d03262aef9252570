/*
 * Draws a large scrollable surface through a fixed pool of bitmap tiles, held in a TreeMap keyed
 * by a long that packs column and row. The constructor sizes the pool from the display, and
 * rearrange moves tiles outside the viewport onto uncovered positions, taking the farthest tile
 * first. Bitmaps are allocated on short-lived threads and handed back through a Handler. A single
 * RenderThread then fills them via TileSource.draw and posts completion back, so flags are cleared
 * on the handler's thread. Until a tile's bitmap is ready or current, Tile.draw paints background
 * or placeholder colours.
 */
package com.tf.thinkdroid.write.ni.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.tf.ni.Bounds;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class TileRenderer {

    /**
     * Supplies the content. draw renders a region into a tile bitmap, getViewport gives the
     * visible region in the same pixel space as tile origins, and getContentRect gives the area
     * painted white on placeholders.
     */
    interface TileSource {
        public void draw (Bitmap bitmap, int left, int top, int right, int bottom);
        public Bounds getViewport ();
        public Rect   getContentRect ();
        public boolean  isInvalidatable ();
        public boolean isValid ();
    }

    private static final String TAG = "TileView";        
    private static final boolean DEBUG  = false;
    private TileSource mSource;
    
    // Tile 표시
    private TreeMap<Long, Tile> mTiles;
    private int mTileWidth;
    private int mTileHeight;
    /**
     * Pool size, fixed at construction. Tiles are reused and repositioned, and none are added
     * after the constructor.
     */
    private int mTileCount;
    private int mBackgroundColor;
    /**
     * Grey painted on tiles that are waiting for a re-render.
     */
    private int mDirtyColor;
    
    // Handler
    private Handler mHandler = new Handler(new HandlerCallback());
    /**
     * Message codes handled by HandlerCallback on the looper of the thread that constructed this
     * renderer.
     */
    private static final int MESSAGE_INVALIDATE_CACHE = 1;
    private static final int MESSAGE_UPDATE_TILE = 2;
    private static final int MESSAGE_SETUP_BITMAP = 3;
    private static final int MESSAGE_REMOVE_INVALID_TILE = 4;
        
    // Thread
    private RenderThread mRenderThread = null;
    
    /**
     * Columns are width / tileWidth + 1, plus one more when the width divides evenly and two
     * otherwise. For example, 1080px with 256px tiles gives 4 + 1 + 2 = 7 columns, and rows are
     * derived the same way. The pool size is column*row + column + row.
     */
    public TileRenderer(Context context, int tileWidth, int tileHeight, int backgroundColor) {
        mTileWidth = tileWidth;
        mTileHeight = tileHeight;
        mBackgroundColor = backgroundColor;
        mDirtyColor  = Color.rgb(242, 242, 242);
        
        DisplayMetrics dispMetrics = context.getResources().getDisplayMetrics();
        int column = dispMetrics.widthPixels / mTileWidth + 1;        
        
        if (dispMetrics.widthPixels % mTileWidth == 0) {
            column++;    
        } else {
            column += 2;
        }
        
        int row = dispMetrics.heightPixels / mTileHeight + 1;
        
        if (dispMetrics.heightPixels % mTileHeight == 0) {
            row++;
        } else {
            row += 2;  
        }
        
        mTileCount = column * row + column + row; // 가로 + 세로 = 10 , 100타일 > (12 * 12) + 12 + 12 = 168
                
        mTiles = new TreeMap<Long, Tile>();
        
        // Walks a block of (column+1) by (row+1) positions starting at 0,0. That block holds one
        // more cell than mTileCount, so the labelled break stops the fill once the count is
        // reached.
        outerLoop:
        for (int x = 0; x < column + 1; x++) {
            for (int y = 0; y < row + 1; y++) {
                Tile tile = new Tile(mTileWidth, mTileHeight);
                tile.setPos(y, x);                
                mTiles.put(tile.getPos(), tile);
                
                if (mTiles.size() >= mTileCount) {
                    break outerLoop;
                }
            }
        }
                
        mRenderThread = new RenderThread();
        // The render thread runs from construction until destory cancels it.
        mRenderThread.start();
    }

    // 기준 좌표 중심분 start + end에서 가장 먼 Tile 1개  
    private Tile getFurthestTileFrom(int x, int y, int left, int top, int right, int bottom) {
        // Scans every tile outside the inclusive column/row window and picks the one with the
        // largest squared distance from (x, y); on ties the first in key order is kept. The tile
        // is removed from the map so the caller can reposition and re-insert it. The result is
        // null when no tile lies outside the window.
        boolean insert = false;
        int cx = 0;
        int cy = 0;
        int maxDistance = 0;
          
        for(Long tilePos : mTiles.keySet()) {
            
            int tileX = posToCol(tilePos);
            int tileY = posToRow(tilePos);
                        
            if(!(tileX >= left && tileX <= right && tileY >= top && tileY <= bottom)){
                int distance = distanceSquare(tileX, tileY, x, y);

                if (distance > maxDistance) {
                    insert = true;
                    
                    maxDistance = distance;
                    cx = tileX;
                    cy = tileY;                                           
                }
            }
        }
        
        if (insert) {
            Long oldPos = new Long(toPos(cx, cy));            
            return mTiles.remove(oldPos);
        } else {
            return null;
        }
    }
    
    public void invalidate(int left, int top, int right, int bottom) {
                
    }
    
    /**
     * Each tile keeps its own source reference, which its draw and drawOnThread use, so every
     * pooled tile is updated here.
     */
    public void setSource(TileSource source) {
        mSource = source;
        
        for (Long pos : mTiles.keySet()) {
            Tile tile = mTiles.get(pos);
            tile.setSource(mSource);
        }
    }
    
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }
    
    public void rearrange() {
        // 현재 화면에 존재 하지 않는 타일을 재배치
        
        if ((mSource == null) || !mSource.isValid()) {
            return;
        }
        
        // Viewport edges become inclusive tile indexes. Using right-1 and bottom-1 stops an edge
        // that lands exactly on a tile boundary from pulling in the next tile: right 512 with
        // 256px tiles ends at column 1.
        Bounds bounds = mSource.getViewport();
        
        int left = bounds.getLeft();
        int right = bounds.getRight();
        int top = bounds.getTop();
        int bottom = bounds.getBottom();
        int startX = left / mTileWidth;
        int startY = top / mTileHeight;
        int endX = (right - 1) / mTileWidth;
        int endY = (bottom - 1) / mTileHeight;
         
        
        for (int y = startY; y <= endY; y++) {
            for (int x = startX; x <= endX; x++) {
                int lt = mTileWidth * x;
                int tp = mTileHeight * y;
                
                if(lt < right || tp < bottom) {
                                
                    Long need = toPos(x, y);
                    Tile tile = mTiles.get(need);
    
                    // A missing position takes the farthest tile from outside the window, which is
                    // moved with drawOnThread true so its bitmap is queued for re-rendering at
                    // once.
                    if (tile == null) {
                        // Drawing 영역밖에 있는거 
                        tile = getFurthestTileFrom(x, y, startX, startY, endX, endY);
                        tile.setPos(x, y, true);
                        mTiles.put(tile.getPos(), tile);
                    }
                }                
            }
        }     
    }
    
    public void invalidate() {
        // 타일정보 무효화.
        
        if (mSource == null) {
            return;
        }
        
        // Every tile is marked dirty so its next draw queues a render, then rearrange makes sure
        // the viewport is covered.
        for (Long pos : mTiles.keySet()) {
            Tile tile = mTiles.get(pos);
            tile.invalidate();                 
        }
        
        rearrange();
    }
    
    /**
     * Frees every tile bitmap but keeps the tiles and their positions.
     */
    public void recycle() {
        for (Long pos : mTiles.keySet()) {
            Tile tile = mTiles.get(pos);
            tile.recycle();
        }
    }
    
    /**
     * Frees the bitmaps, stops the render thread and drops the map and source. Any SETUP_BITMAP
     * message that arrives afterwards recycles its bitmap, because mTiles is null.
     */
    public void destory() {
        recycle();
        
        if (mRenderThread != null) {
            mRenderThread.cancel();
            mRenderThread = null;
        }
        
        mTiles.clear();
        mTiles = null;
        mSource = null;
    }  
    
    /**
     * Draws the source's current viewport with the same coordinates rearrange uses.
     */
    public void draw(Canvas canvas) {
        if (mSource == null) {
            return;
        }
        
        Bounds bounds = mSource.getViewport();        
        draw(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom);         
    }
    
    public void draw(Canvas canvas,  int left, int top, int right, int bottom) {

        if (mSource == null) {
            return;
        }
        
        // The same inclusive tile range as rearrange, so every position drawn here is one
        // rearrange tries to fill.
        int startX = left / mTileWidth;
        int startY = top / mTileHeight;
        int endX = (right - 1) / mTileWidth;
        int endY = (bottom - 1) / mTileHeight;

        // The outer loop runs over rows and the inner one over columns. toPos takes (column,
        // row).
        for (int row = startY; row <= endY; row++) {
            for (int column = startX; column <= endX; column++){
                
                int lt = mTileWidth * column;
                int tp = mTileHeight * row;
                
                if(lt < right || tp < bottom) { 

                    Long need = toPos(column, row);
                    Tile tile = mTiles.get(need);

                    // Positions without a tile are left unpainted for this frame.
                    if (tile != null) {
                       // Tile origins share the viewport's space, so subtracting left and top
                       // gives the canvas offset. The translation is undone after each tile so the
                       // next offset starts from the same origin.
                       int renderX = tile.getLeft() - left;
                       int renderY = tile.getTop() - top;
                       canvas.translate(renderX, renderY);
                       tile.draw(canvas);
                       canvas.translate(-renderX, -renderY);                       
                    }
                }
            }
        }
    }
    
    /**
     * Squared distance avoids a square root, because callers only compare distances.
     */
    private int distanceSquare(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (dx * dx + dy * dy);
    }
    
    /**
     * The column is the upper 32 bits of the key.
     */
    private int posToCol(long pos) {
        return (int) ((pos >> 32) & -1L);
    }

    /**
     * The row is the low 32 bits of the key.
     */
    private int posToRow(long pos) {
        return (int) ((pos & -1));
    }

    /**
     * Packs the column into the high word and the row into the low word; toPos(2,3) is
     * 0x0000000200000003. ty is OR-ed in as a sign-extended int, so correct packing needs a
     * non-negative row. TreeMap order is therefore column-major.
     */
    private long toPos(int tx, int ty) {
        return ((long) tx << 32) | ty;
    }
    
    /**
     * Runs on the handler's thread and applies results from the allocation and render threads to
     * the tile map and the tile flags.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            
            switch (msg.what) {
                case MESSAGE_SETUP_BITMAP: {                    
                  // 비트맵 생성 쓰레드에서 Bitmap 생성후 전달받은 비트맵 설정
                  
                  long pos = toPos(msg.arg1, msg.arg2);
                  Bitmap bitmap = (Bitmap) msg.obj;
                  
                  // After destory the map is null, so the bitmap is freed instead of being kept.
                  if (mTiles == null) {
                      if (bitmap != null) {
                          bitmap.recycle();
                      }
                      break;
                  }
                  
                  Tile tile = mTiles.get(pos);
                  
                  // The tile that asked may have moved or already received a bitmap. In that case
                  // the bitmap goes to the first tile in key order that has none, and it is
                  // recycled if no tile needs it. Only the first branch marks the tile dirty.
                  if (tile != null && tile.mBitmap == null) {
                      tile.mBitmap = bitmap;
                      tile.invalidate();
                  } else {
                      boolean assigned = false;
                      
                      for (Long newPos : mTiles.keySet()) {
                          Tile t = mTiles.get(newPos);
                          
                          if (t.mBitmap == null) {
                              t.mBitmap = bitmap;
                              assigned = true;
                              break;
                          }
                      }
                      
                      // no tile needs the bitmap
                      if (!assigned && bitmap != null) {
                          bitmap.recycle();
                      }
                  }
                  break;
                }
                
                // The render thread has finished drawing this tile, so its dirty and in-progress
                // flags are cleared here.
                case MESSAGE_UPDATE_TILE: {
                    Tile tile = (Tile) msg.obj;
                                       
                    if (tile != null) {
                        tile.update();
                    }                        
                    break;
                }
                
                // Allocation ran out of memory. The tile leaves the pool and its bitmap is freed,
                // and rearrange then tries to cover its position with another tile.
                case MESSAGE_REMOVE_INVALID_TILE : {
                    Tile tile = (Tile) msg.obj;
                    if (mTiles == null) {
                        break;
                    }
                    mTiles.remove(tile.mPos);
                    tile.recycle();
                    rearrange();
                    break;
                }
            }
            return true;
        }

    }
    
    /**
     * One pooled tile. It holds a bitmap, a packed position with its pixel origin, and flags that
     * decide what draw paints.
     */
    class Tile {
        
        Rect rect;
        Paint paint;
        private Bitmap mBitmap;         
        /**
         * Set by moves and invalidation; draw uses it to decide whether to queue a re-render.
         */
        private boolean mIsDirty;    
      
        private int mTileWidth;
        private int mTileHeight;
        
        /**
         * True from queuing until MESSAGE_UPDATE_TILE arrives. While it is set, a dirty tile shows
         * the placeholder instead of queuing again.
         */
        private boolean mIsDrawingOnOtherThread;        
        /**
         * Set by setPos, and cleared when a render starts or is queued from draw; while it is set,
         * draw shows the placeholder.
         */
        private boolean mChangedLayoutBeforeUpdate;

        
        private long mPos = -1;
        private int mLeft; 
        private int mTop; 
        
        /**
         * Set when the allocation thread is started, so later draws don't start another.
         */
        private boolean mIsOnCreatingBitmap; 
        private int mInvalidLeft;
        private int mInvalidTop;
        private int mInvalidRight;
        private int mInvalidBottom;
        
        
        private TileSource mSource;
        
        /**
         * A new tile starts dirty with no bitmap; its first draw starts the bitmap allocation.
         */
        public Tile(int w, int h) {            
            mTileWidth = w;
            mTileHeight = h;
            mInvalidLeft = -1; 
            mIsDirty = true;
        }

        public void update() {
            mIsDirty = false;
            mIsDrawingOnOtherThread = false;
        }
        
        public void invalidate() {
            mIsDirty = true;
        }
        
        public void invalidate(int l, int t, int r, int b) {
            mIsDirty = true;
            
            mInvalidLeft = Math.max(l, mLeft);
            
            // TODO : 부분 무효화 미구현
        }

        public void setSource(TileSource source) {
            mSource = source;
        }
        
        /**
         * Queuing needs a bitmap. Without one nothing is scheduled and the in-progress flag stays
         * unchanged.
         */
        private void addToRenderThread() {
            
            if(mBitmap == null) {
                return;
            }
            
            if (mRenderThread != null) {
                mIsDrawingOnOtherThread = true;
                mRenderThread.queueRedraw(this);
            }
        }

        /**
         * With no bitmap, draw paints the background and starts allocation once. A dirty tile
         * paints the placeholder and either waits for a render already in flight or queues a new
         * one. A moved tile that has not been rendered yet also shows the placeholder. Otherwise
         * the bitmap is drawn under its own lock, which drawOnThread and recycle also take.
         */
        public void draw(Canvas canvas) {
                                 
            if (mBitmap == null) {
                canvas.drawColor(mBackgroundColor);
                
                if(mIsOnCreatingBitmap) {
                    return;
                }
                
                mIsOnCreatingBitmap = true;
                createBitmapOnThread();
                
            } else if (mIsDirty) { // 부분 무효화시.
                if (mSource == null) {
                    canvas.drawColor(mBackgroundColor);
                    return;
                }
                
                if(mIsDrawingOnOtherThread) {
                    canvas.drawColor(mDirtyColor);
                    Rect rt = mSource.getContentRect();               
                   
                    // The white strip is the tile's horizontal span intersected with the content
                    // rect, stretched to full tile height. For example, a tile at left 256 with
                    // width 256 and content spanning x 300..900 gives x 44..256 in tile
                    // coordinates.
                    Rect rect = new Rect(mLeft, 0, mLeft + mTileWidth, rt.bottom);
                    boolean intersected = rect.intersect(rt);
                    
                    if (intersected) {
                        rect.offset(-mLeft, -rect.top);                        
                        rect.bottom= mTileHeight;
                        
                        Paint paint = new Paint();
                        paint.setColor(0xFFFFFFFF);                
                        canvas.drawRect(rect, paint);                
                    }
                    
                } else {
                    // Clears the moved flag before queuing, so later frames don't keep showing the
                    // placeholder once rendering is under way.
                    synchronized (mBitmap) {
                        mChangedLayoutBeforeUpdate = false;
                    }
                    canvas.drawColor(mDirtyColor);
                    addToRenderThread();
                }
                
                // Dirty is cleared after one pass, so later frames draw the bitmap as it stands
                // until the tile is invalidated or moved again.
                mIsDirty = false;                
            } else if (mChangedLayoutBeforeUpdate) {
                canvas.drawColor(mDirtyColor);
                Rect rt = mSource.getContentRect();
    
                Rect rect = new Rect(mLeft, 0, mLeft + mTileWidth, rt.bottom);
                boolean intersected = rect.intersect(rt);
                
                if (intersected) {
                    rect.offset(-mLeft, -rect.top);
                    rect.bottom= mTileHeight;
                    
                    Paint paint = new Paint();
                    paint.setColor(0xFFFFFFFF);                
                    canvas.drawRect(rect, paint);
                }
            
            } else {
                synchronized (mBitmap) {
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                }
            }
        }

        /**
         * Runs on the render thread. The position is copied under the tile lock, which setPos
         * shares, so a concurrent move can't mix old and new coordinates. The source then draws
         * that region under the bitmap lock, and a recycled bitmap is skipped.
         */
        public void drawOnThread() {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            
            synchronized (this) {
                left = mLeft;
                top = mTop;
                right = mLeft + mTileWidth;
                bottom = mTop + mTileHeight;
                
                mChangedLayoutBeforeUpdate = false;
            }

            Bitmap bitmap = mBitmap;
            if (bitmap == null) {
                return;
            }
            synchronized (bitmap) {                
                if (bitmap.isRecycled()) {
                    return;
                }
                mSource.draw(bitmap, left, top, right, bottom);                            
            }                        
        }

        /**
         * Each call starts a new thread. Column and row are read when the thread runs, and the
         * bitmap is posted with them so the handler can look the tile up. On OutOfMemoryError the
         * tile asks the handler to drop it from the pool.
         */
        private void createBitmapOnThread() {           
            Thread createThread = new Thread(new Runnable() {

                public void run() {  
                    try {             
                        int x = posToCol(mPos);
                        int y = posToRow(mPos);

                        Bitmap bitmap = Bitmap.createBitmap(mTileWidth, mTileHeight, Bitmap.Config.ARGB_8888);        
                        bitmap.eraseColor(mBackgroundColor);

                        Message msg = mHandler.obtainMessage(MESSAGE_SETUP_BITMAP, x, y, bitmap);
                        mHandler.sendMessage(msg);
                    } catch(OutOfMemoryError error) {
                        Message msg = mHandler.obtainMessage(MESSAGE_REMOVE_INVALID_TILE, Tile.this);
                        mHandler.sendMessage(msg);
                    }
                }
            });
            
            createThread.start();
        }

        public int getLeft() {
            return mLeft;
        }
        
        public int getTop() {
            return mTop;
        }

        public long getPos() {
            return mPos;
        }
        
        public void setPos(int x, int y) {
            setPos(x, y, false);
        }
        
        /**
         * Updates position and origin under the tile lock shared with drawOnThread. The origin is
         * column*width and row*height, so (3,2) with 256px tiles is (768,512). With drawOnThread
         * true a render is queued at once if a bitmap exists.
         */
        public void setPos(int x, int y, boolean drawOnThread) {
            
            synchronized(this) {
                mPos = toPos(x, y);
                mLeft = mTileWidth * x;
                mTop = mTileHeight * y;
                mChangedLayoutBeforeUpdate = true;
                mIsDirty = true;
            }

            if (drawOnThread) {
                addToRenderThread();
            }
        }

        /**
         * Recycles under the bitmap lock, so it cannot overlap a bitmap draw or a render, then
         * clears the reference.
         */
        public void recycle() {
            mIsDirty = true;
            
            if (mBitmap != null) {
                synchronized (mBitmap) {
                    mBitmap.recycle();
                }
                mBitmap = null;
            }
        }
    }

    /**
     * Single worker that renders queued tiles one at a time, always taking the most recently
     * queued tile first.
     */
    private class RenderThread extends Thread {

        private boolean mIsCancelled = false;
        private LinkedList<Tile> mQueue = new LinkedList<Tile>();

        /**
         * A tile that is already queued is moved to the end, which pollLast takes next. A tile is
         * therefore never queued twice and the latest request is served first.
         */
        public void queueRedraw(Tile request) {

            synchronized (mQueue) {                
                mQueue.remove(request);
                mQueue.add(request);
                mQueue.notify();                
            }
        }

        /**
         * Sets the flag, then wakes a waiting run loop so it can see the flag and exit.
         */
        public synchronized void cancel() {
            mIsCancelled = true;
            synchronized (mQueue) {
                mQueue.notify();
            }
        }

        public synchronized boolean isCancelled() {
            return mIsCancelled;
        }

        /**
         * The tile is marked drawn on the handler's thread, not on the render thread.
         */
        private void postUpdate(Tile request) {            
            Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_TILE, request);
            mHandler.sendMessage(msg);
        }

        /**
         * Waits while the queue is empty, and each wake-up leads back to the cancellation check.
         * An interrupt ends the thread silently.
         */
        @Override
        public void run() {
            try {
                while (!isCancelled()) {
                    Tile request = null;

                    synchronized (mQueue) {
                        if (mQueue.isEmpty()) {
                            mQueue.wait();
                        }

                        // pollLast returns null when a wake-up came from cancel with an empty
                        // queue; the null request is skipped.
                        request = mQueue.pollLast();
                    }

                    if (request != null) {
                        request.drawOnThread();
                        postUpdate(request);
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
