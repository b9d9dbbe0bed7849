// 离线页面共用：重试加载刚才没能打开的页面；网络恢复时 App 调用 CheckNet(1)。
function retry() { if (window.control) { control.loadUrl(); } }
function CheckNet(flag) { if (flag == 1) { retry(); } }
