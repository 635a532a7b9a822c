<h4>依赖信息: 组 <span id="depGroup"></span> 的指标 (点一行看其下级)</h4>
<div id="depList"></div>
<div id="depChildren"></div>
<div>指标编号 <input id="depIndex"> <button type="button" onclick="dependInfo.move(true)">加入本组</button>
 <button type="button" onclick="dependInfo.move(false)">移出本组</button></div>
<script>
// 指标组的依赖信息: 组内的指标及其下级指标；把指标加入或移出本组 (指标定义的 f=DNA.0201 处理器)。
var dependInfo = {
    group: '',
    cols: [['indexCode', '指标编号'], ['indexName', '名称'], ['parentCode', '上级'], ['freq', '频度'], ['groupId', '指标组'],
        ['lastExcuteDate', '最后计算日期'], ['exceptionInfo', '计算异常']],
    show: function (groupId) {
        dependInfo.group = groupId;
        document.getElementById('depGroup').textContent = groupId;
        document.getElementById('depChildren').innerHTML = '';
        dna.post('getTreeModelById.ajax', {f: 'DNA.0201', 'f.GROUP_ID:eq': groupId}, function (r) {
            dna.table('depList', r.dnaIndexInfo, dependInfo.cols, function (row) {
                dna.post('getTreeModelById.ajax', {f: 'DNA.0201', pId: row.indexCode}, function (c) {
                    dna.table('depChildren', c.dnaIndexInfo, dependInfo.cols);
                });
            });
        });
    },
    move: function (join) {
        dna.post('getDnaIndexInfoById.ajax', {f: 'DNA.0201', id: document.getElementById('depIndex').value}, function (r) {
            if (!r.data) return dna.msg('指标不存在');
            var v = {f: 'DNA.0201'};
            for (var k in r.data) if (r.data[k] !== null && typeof r.data[k] !== 'object') v[k] = r.data[k];
            v.groupId = join ? dependInfo.group : '';
            dna.post('editDnaIndexInfo.ajax', v, function (res) { dna.msg(JSON.stringify(res)); dependInfo.show(dependInfo.group); });
        });
    }
};
</script>
