/*
 * Stand-in for the AgentWeb library (com.just.agentweb): the middleware chrome client sees every
 * call first; what it leaves to super goes on to the app's chrome client.
 */
package com.just.agentweb;

public class MiddlewareWebChromeBase extends WebChromeClient {
}
