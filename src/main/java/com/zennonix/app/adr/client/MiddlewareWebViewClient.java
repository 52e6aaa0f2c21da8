package com.zennonix.app.adr.client;

import com.just.agentweb.MiddlewareWebClientBase;

/**
 * Middleware web client of the app's pages. It sees every call first, and what it does not
 * handle goes on through super to the page's own web client.
 */
public class MiddlewareWebViewClient extends MiddlewareWebClientBase {
}
