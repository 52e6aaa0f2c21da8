/*
 * Stand-in for the AgentWeb library (com.just.agentweb): the middleware web client sees every
 * call first; what it leaves to super goes on to the app's web client.
 */
package com.just.agentweb;

public class MiddlewareWebClientBase extends WebViewClient {
}
