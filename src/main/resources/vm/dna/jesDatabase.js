<h3>数据库管理</h3>
<table><tr>
<td valign="top" style="min-width:260px">
  查找表 <input id="q" size="12"> <button type="button" onclick="findTables()">查询</button>
  <div id="found"></div>
  <div id="tree"></div>
</td>
<td valign="top">
  <h4>表结构 <span id="tname"></span></h4>
  <div id="key"></div>
  <div id="columns"></div>

  <h4>表结构导出与比对</h4>
  <button type="button" onclick="dna.download('exportToXml.do', {f: 'DNA.0101.exportToXml'})">导出表结构XML</button>
  上传XML与数据库比对 <input type="file" id="cmpFile"> <button type="button" onclick="compareUpload()">比对</button>
  <button type="button" onclick="compareAgain()">重新比对</button>
  <button type="button" onclick="allScripts()">下载全部脚本</button>
  <div id="diffs"></div>
  <pre id="sql"></pre>

  <h4>XML转建表语句</h4>
  <input type="file" id="x2sFile"> <button type="button" onclick="xmlToSql()">转换并下载</button>

  <h4>表数据导出导入 (INSERT语句XML)</h4>
  表名(逗号分隔) <input id="tableNames" size="50">
  <button type="button" onclick="dna.download('exportDataToXml.do', {f: 'DNA.0101.exportDataToXml', tableNames: val('tableNames')})">导出数据</button>
  <span id="byConfig"></span>
  导入 <input type="file" id="dataFile"> <button type="button" onclick="upload('executeSqlFromXml.do', 'DNA.0101.executeSqlFromXml', 'dataFile', 'file', dna.msg)">执行</button>

  <h4>视图</h4>
  <button type="button" onclick="dna.download('exportViewToXml', {f: 'DNA.0101.exportViewToXml'})">导出视图XML</button>
  上传XML比对视图 <input type="file" id="viewFile"> <button type="button" onclick="upload('compareView.do', 'DNA.0101.compareView', 'viewFile', 'file', dna.msg)">比对</button>

  <h4>单表结构及数据</h4>
  表名 <input id="dumpTable"> 条件 <input id="dumpQuery" size="30">
  <button type="button" onclick="dna.download('extportTableDate.do', {f: 'DNA.0101', tableName: val('dumpTable'), query: val('dumpQuery')})">导出</button>
  导入 <input type="file" id="loadFile"> <button type="button" onclick="upload('importTableDate.do', 'DNA.0101', 'loadFile', 'file', dna.msg)">导入</button>
</td></tr></table>
<script>
// 数据库管理: 表树、表结构、结构XML导出/比对/修正脚本、XML转建表语句、表数据XML、视图、单表导出导入。
var fileKey = '';

function val(id) { return document.getElementById(id).value; }

function upload(url, f, inputId, name, cb) {
    var input = document.getElementById(inputId);
    if (!input.files.length) { dna.msg('请选择文件'); return; }
    var fd = new FormData();
    fd.append('f', f);
    fd.append(name, input.files[0]);
    dna.post(url, fd, cb);
}

function showTable(name) {
    document.getElementById('tname').textContent = name;
    document.getElementById('dumpTable').value = name;
    var names = val('tableNames') ? val('tableNames').split(',') : [];
    if (names.indexOf(name) < 0) { names.push(name); document.getElementById('tableNames').value = names.join(','); }
    dna.post('getTableColumn.ajax', {f: 'DNA.0101.getTableColumn', text: name}, function (r) {
        dna.table('columns', r, [['columnName', '字段'], ['typeName', '类型'], ['size', '长度'], ['scale', '小数位'], ['nullable', '可空'], ['remark', '备注']]);
    });
    dna.post('getTableColumnKey.ajax', {f: 'DNA.0101.getTableColumnKey', text: name}, function (r) {
        document.getElementById('key').textContent = '主键: ' + (r && r.name ? r.name + ' (' + r.fields + ')' : '无');
    });
}

dna.tree('tree', function (node, cb) {
    if (node) { cb(node.children); return; }
    dna.post('getTreeModel.ajax', {f: 'DNA.0101.getTreeModel'}, cb);
}, function (node) {
    if (node.id.charAt(node.id.length - 1) !== '_') showTable(node.id);
});

function findTables() {
    dna.post('getTableName.ajax', {f: 'DNA.0101', query: val('q')}, function (r) {
        dna.table('found', r, [['TABLE_NAME', '表名']], function (row) { showTable(row.TABLE_NAME); });
    });
}

function showDiffs(r) {
    if (!r || !r.success) { dna.msg(r); return; }
    fileKey = r.errorMessage;
    var rows = (r.data || []).filter(function (d) { return d.differenceType; });
    var more = (r.data || []).some(function (d) { return d.nextCompare === 'true'; });
    dna.msg('差异 ' + rows.length + ' 项' + (more ? ' (差异过多，只列出一部分)' : ''));
    var el = document.getElementById('diffs');
    dna.table(el, rows, [['tableName', '表'], ['differenceType', '差异'], ['columnName', '字段'],
        ['typeXml', 'XML类型'], ['typeSys', '库类型'], ['nullableXml', 'XML可空'], ['nullableSys', '库可空'],
        ['keyXml', 'XML主键'], ['keySys', '库主键'], ['indexName', '索引'], ['diffIndex', '索引字段']]);
    el.querySelectorAll('tr').forEach(function (tr, i) {
        if (i === 0) { tr.append(dna.el('th', {}, ['操作'])); return; }
        var d = rows[i - 1];
        tr.append(dna.el('td', {}, [
            dna.el('button', {type: 'button', onclick: function () {
                dna.post('createSqlscript.ajax', fixParams(d, 'DNA.0101.createSqlscript'), function (s) { document.getElementById('sql').textContent = s.msg || ''; });
            }}, ['生成SQL']),
            dna.el('button', {type: 'button', onclick: function () {
                dna.post('executeSqlScript.ajax', fixParams(d, 'DNA.0101.executeSqlScript'), function (s) {
                    document.getElementById('sql').textContent = (s && s.sql || '') + '\n' + (s && s.success ? '执行成功' : '执行失败 ' + (s && s.message || ''));
                });
            }}, ['执行'])]));
    });
}

// 差异的库侧取值 (typeSys/nullableSys/keySys) 对应处理方法的 typeDB/nullableDB/keyDB 参数
function fixParams(d, f) {
    return {f: f, fileKey: fileKey, tableName: d.tableName, dfType: d.differenceType,
        typeDB: d.typeSys || '', nullableDB: d.nullableSys || '', keyDB: d.keySys || '', columnName: d.columnName || '',
        typeXml: d.typeXml || '', nullableXml: d.nullableXml || '', keyXml: d.keyXml || '',
        indexName: d.indexName || '', diffIndex: d.diffIndex || ''};
}

function compareUpload() { upload('importToXml.do', 'DNA.0101.importToXml', 'cmpFile', 'file', showDiffs); }

function compareAgain() {
    if (!fileKey) { dna.msg('请先上传XML'); return; }
    dna.post('compareFromBinary.ajax', {f: 'DNA.0101.compare', fileKey: fileKey}, showDiffs);
}

function allScripts() {
    if (!fileKey) { dna.msg('请先上传XML'); return; }
    dna.download('allSqlscript.do', {f: 'DNA.0101.allSqlscript', fileKey: fileKey});
}

function xmlToSql() {
    upload('xmlToSqlUpload.do', 'DNA.0101.xmlToSqlUpload', 'x2sFile', 'file', function (r) {
        if (r && r.success) dna.download('xmlToSqlLoad.do', {f: 'DNA.0101.xmlToSqlLoad', path: r.msg}); else dna.msg(r);
    });
}

dna.post('isConfigExportData.ajax', {f: 'DNA.0101.isConfigExportData'}, function (r) {
    if (r && r.success) document.getElementById('byConfig').append(dna.el('button', {type: 'button', onclick: function () {
        dna.download('exportDataToXmlByConfig', {f: 'DNA.0101.exportDataToXmlByConfig'});
    }}, ['按配置导出数据']));
});
</script>
