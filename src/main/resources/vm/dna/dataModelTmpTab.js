<h3>模板表变更</h3>
<button id="tmp-reload">重新加载</button>
<div id="tmp-panel"></div>
<script>
$panel
// 重新加载: 面板脚本由 getDataModelTmpTable.do 重新生成后运行。
document.getElementById('tmp-reload').onclick = function () {
    dna.post('getDataModelTmpTable.do', {}, function (t) { new Function(t)(); });
};
</script>
