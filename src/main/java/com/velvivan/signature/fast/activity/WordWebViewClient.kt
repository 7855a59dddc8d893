/*
 * A WebViewClient with no overrides, so every callback keeps its default behaviour.
 */
package com.velvivan.signature.fast.activity

import android.webkit.WebViewClient

class WordWebViewClient : WebViewClient()
