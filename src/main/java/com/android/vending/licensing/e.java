/*
 * Holds a policy, a callback and four values passed in together, and has three a methods that
 * route a response or an error code to the callback. Only the response path consults the policy.
 */
package com.android.vending.licensing;

final class e
{
  final b e;
  final LicenseCheckerCallback a;
  final int b;
  final String c;
  final String d;
  private final Policy f;

  e(Policy policy, b info, LicenseCheckerCallback callback, int number, String firstText, String secondText)
  {
    this.f = policy;
    this.e = info;
    this.a = callback;
    this.b = number;
    this.c = firstText;
    this.d = secondText;
  }

  // Lets the policy process the response, then grants or denies access through the callback
  void a(Policy.LicenseResponse response, i data)
  {
    this.f.a(response, data);
    if (this.f.a())
    {
      this.a.a();
      return;
    }
    this.a.b();
  }

  void a(LicenseCheckerCallback.ApplicationErrorCode errorCode)
  {
    this.a.a(errorCode);
  }

  /**
   * Calls the callback's b without consulting the policy, the same call the response path makes
   * when the policy's a() returns false.
   */
  void a()
  {
    this.a.b();
  }
}
