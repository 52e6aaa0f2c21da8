package com.zennonix.app.adr.client;

import com.just.agentweb.MiddlewareWebChromeBase;

/**
 * Middleware chrome client of the app's pages. What it does not handle goes on through super to
 * the page's own chrome client.
 */
public class MiddlewareChromeClient extends MiddlewareWebChromeBase {
}
