<div id="onlineLogWindow" style="display:none;border:1px solid gray;padding:4px">
<b>运行日志</b> <button type="button" onclick="onlineLog.close()">关闭</button>
<pre id="onlineLogText" style="max-height:300px;overflow:auto"></pre>
</div>
<script>
// 在线日志窗口: 按日志id (后台任务返回的线程标识) 每秒取新的日志行, 直到关闭。
var onlineLog = {
    timer: null,
    open: function (logId) {
        var from = 0, text = document.getElementById('onlineLogText');
        onlineLog.close();
        text.textContent = '';
        document.getElementById('onlineLogWindow').style.display = '';
        onlineLog.timer = setInterval(function () {
            dna.post('getOnlineLog.ajax', {f: 'DNA.0511', logId: logId, from: from}, function (lines) {
                from += lines.length;
                lines.forEach(function (l) { text.textContent += l + '\n'; });
                if (lines.length && onlineLog.onLines) onlineLog.onLines(lines);
            });
        }, 1000);
    },
    close: function () {
        clearInterval(onlineLog.timer);
        document.getElementById('onlineLogWindow').style.display = 'none';
    }
};
</script>
