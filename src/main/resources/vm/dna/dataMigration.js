<h3>数据迁移</h3>
<table><tr>
<td valign="top" style="min-width:220px">
  <b>子系统</b> (勾选的子系统即项目)
  <div id="ssTree"></div>
</td>
<td valign="top">
  <h4>标准表结构与数据</h4>
  <button type="button" onclick="dna.download('exportStandardStructure.do', {f: 'dna.exportSS', ssId: checkedIds()})">导出标准表结构</button>
  <button type="button" onclick="dna.download('exportStandardData.do', {f: 'dna.exportSD', ssId: checkedIds()})">导出标准数据</button>

  <h4>数据文件 (导出的标准数据XML)</h4>
  <form method="post" enctype="multipart/form-data" action="updateAllData.do" onsubmit="return send(this)">
    <input type="hidden" name="f" value="dna.updateAllData"><input type="file" name="file"> <button>更新数据</button>
  </form>
  <form method="post" enctype="multipart/form-data" action="generateDifferentScript.do">
    <input type="hidden" name="f" value="dna.script.download"><input type="file" name="file"> <button>下载差异脚本</button>
  </form>

  <h4>注释文件 (导出的标准表结构XML)</h4>
  <form method="post" enctype="multipart/form-data" action="updateRemark.ajax" onsubmit="return send(this)">
    <input type="hidden" name="f" value="dna.updateRemark"><input type="file" name="file"> <button>同步注释</button>
  </form>
  <form method="post" enctype="multipart/form-data" action="generateDifferentRemark.do">
    <input type="hidden" name="f" value="dna.remark.download"><input type="file" name="file"> <button>下载注释脚本</button>
  </form>
  <pre id="result"></pre>

  <details#if($visible) open#end><summary><b>迁移配置 (mysqldump)</b></summary>
  表名 <input id="qTable"> 项目 <input id="qProject" size="10">
  <button type="button" onclick="load(0)">查询</button>
  <button type="button" onclick="load(start - limit)">上一页</button>
  <button type="button" onclick="load(start + limit)">下一页</button>
  <span id="total"></span>
  <div id="list"></div>
  项目 <input id="project" size="10">
  <button type="button" onclick="dna.post('batchExportDataByProjectId.ajax', {f: 'dna.exportBatch', projectId: val('project')}, status)">批量导出数据</button>
  <button type="button" onclick="dna.post('batchTransformByProjectId.ajax', {f: 'dna.batchTransform', projectId: val('project')}, function () { dna.msg('建表脚本已生成'); })">批量生成建表脚本</button>
  </details>
</td></tr></table>
<script>
// 数据迁移: 子系统树, 标准结构/数据导出, 数据与注释文件的更新和脚本, 迁移配置的mysqldump导出。
var start = 0, limit = 20;

function val(id) { return document.getElementById(id).value; }

function checkedIds() {
    return Array.prototype.map.call(document.querySelectorAll('#ssTree input:checked'), function (c) { return c.value; }).join(',');
}

function addNodes(ul, nodes) {
    (nodes || []).forEach(function (n) {
        var box = dna.el('input', {type: 'checkbox', value: n.id});
        box.checked = !!n.checked;
        var li = dna.el('li', {}, [box, ' ', n.text]);
        if (n.children && n.children.length) {
            var sub = dna.el('ul', {}, []);
            addNodes(sub, n.children);
            li.append(sub);
        }
        ul.append(li);
    });
}

function send(form) {
    dna.post(form.getAttribute('action'), new FormData(form), function (r) {
        document.getElementById('result').textContent = typeof r === 'object' ? JSON.stringify(r, null, 1) : r;
    });
    return false;
}

function status(code) { dna.msg(String(code) === '0' ? '导出完成' : '导出失败 (' + code + ')'); }

function load(s) {
    start = Math.max(0, s || 0);
    dna.post('getDataMigration.ajax', {f: 'dna.migration', start: start, limit: limit,
        'f.TABLE_NAME:like': val('qTable'), 'f.PROJECT_ID:eq': val('qProject')}, function (r) {
        document.getElementById('total').textContent = '共 ' + r.total + ' 条';
        var rows = (r.dataConfigList || []).map(function (m) {
            return {tableName: m.tableName, projectId: m.projectId, migType: m.migType, filter: m.filter,
                op: dna.el('button', {type: 'button', onclick: function () {
                    dna.post('updateData.ajax', {f: 'dna.update', migType: m.migType, filter: m.filter || '',
                        projectId: m.projectId, tableName: m.tableName}, status);
                }}, ['导出'])};
        });
        dna.table('list', rows, [['tableName', '表名'], ['projectId', '项目'], ['migType', '方式(t数据/d结构)'], ['filter', '条件'], ['op', '操作']]);
    });
}

dna.post('getAllSubsystems.ajax', {f: 'dna.getAllSubsystems'}, function (nodes) {
    var ul = dna.el('ul', {}, []);
    addNodes(ul, nodes);
    document.getElementById('ssTree').append(ul);
});
load(0);
</script>
