// Plain stand-in for the Facebook sign-in service: a Graph API response (never made here).
package com.facebook;

public class GraphResponse {
}
