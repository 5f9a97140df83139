// Plain stand-in for the Facebook sign-in service: a login result (never made here).
package com.facebook.login;

public class LoginResult {
}
