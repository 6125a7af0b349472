# mapper: Type, name, left, top, width, height, text (dip)
WebView, webview1, 0, 0, 320, 470,
