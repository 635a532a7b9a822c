<h3>数据模型</h3>
<div>版本 <select id="dm-version"></select> 表名 <input id="dm-q">
<button id="dm-find">查询</button> <button id="dm-export">导出Excel</button>
<span id="dm-manage"><button id="dm-new">新增表</button> <button id="dm-snap">本地数据库生成新版本</button> <button id="dm-refresh">从数据库刷新所选表</button></span></div>
<table><tr><td valign="top"><div id="dm-tree"></div></td><td valign="top">
<div id="dm-list"></div><div id="dm-pager"></div>
<h4>表信息 <span id="dm-name"></span></h4><div id="dm-table"></div>
<h4>字段</h4><div id="dm-field"></div>
<h4>版本对比</h4><div>版本 <select id="dm-v1"></select> 与 <select id="dm-v2"></select>
<button id="dm-compare">对比所选表</button> <button id="dm-download">下载差异</button></div><div id="dm-diff"></div>
<h4>字段查询</h4><div>字段 <input id="dm-fq"> <button id="dm-ffind">查询</button></div><div id="dm-flist"></div><div id="dm-fpager"></div>
<h4>版本</h4><div id="dm-versions"></div>
</td></tr></table>
<script>
$dataModelTable
$dataModelField
// 数据模型管理 (f=DNA.0301): 版本的表树与分页清单, 表信息与字段维护, 版本对比与差异下载, 导出 Excel, 字段查询。
var byId = function (id) { return document.getElementById(id); };
var cur = {table: null, start: 0, limit: 20}, fpage = {start: 0, limit: 20};
if (!dm.manager) byId('dm-manage').style.display = 'none';

function versions() {
    dna.post('getVersionList.ajax', {start: 0, limit: 1000}, function (r) {
        var list = r.datas.map(function (v) {
            var id = v.versionId % 1 === 0 ? v.versionId.toFixed(1) : String(v.versionId);
            return {key: id, value: id + ' ' + (v.datasource || '')};
        });
        ['dm-version', 'dm-v1', 'dm-v2'].forEach(function (id, i) { dna.options(byId(id), list, list.length ? list[Math.min(i ? i - 1 : 0, list.length - 1)].key : ''); });
        dna.table('dm-versions', r.datas, [['versionId', '版本'], ['startTime', '开始'], ['endTime', '结束'], ['datasource', '数据源']]);
        tree();
        tables();
    });
}

function tree() {
    dna.tree('dm-tree', function (node, cb) {
        if (node) return cb(node.children);
        dna.post('getTableTree.ajax', {'f.I.VERSION_ID:eq': byId('dm-version').value, 'f.I.TABLE_NAME:like': byId('dm-q').value}, cb);
    }, function (node) { if (!node.children || !node.children.length) show(node.id); });
}

function tables() {
    dna.post('getTableInfoList.ajax', {start: cur.start, limit: cur.limit, versionId: byId('dm-version').value, 'f.I.table_name:like': byId('dm-q').value}, function (r) {
        dna.table('dm-list', r.datas, [['tableName', '表名'], ['tableDescription', '表描述'], ['tableLayerCN', '逻辑层'],
            ['storageFreqCN', '存储频度'], ['supplyAbilityCN', '供数能力'], ['status', '状态']], function (row) { show(row.tableName); });
        dna.pager('dm-pager', cur, r.total, tables);
    });
}

function reload() { tree(); tables(); if (cur.table) show(cur.table); }

function show(tableName) {
    cur.table = tableName;
    byId('dm-name').textContent = tableName;
    dna.post('getTableInfo.ajax', {tableName: tableName, versionId: byId('dm-version').value}, function (row) {
        dmTable.show('dm-table', row, reload);
    });
    dmField.load('dm-field', tableName, byId('dm-version').value);
}

function fieldQuery() {
    dna.post('getFieldInfoList.ajax', {start: fpage.start, limit: fpage.limit, 'f.I.version_id:eq': byId('dm-version').value, 'f.I.field_name:like': byId('dm-fq').value}, function (r) {
        dna.table('dm-flist', r.datas, [['tableName', '表名'], ['fieldName', '字段'], ['fieldDescription', '字段名'], ['fieldTypeAll', '类型']],
            function (row) { show(row.tableName); });
        dna.pager('dm-fpager', fpage, r.total, fieldQuery);
    });
}

byId('dm-find').onclick = function () { cur.start = 0; tree(); tables(); };
byId('dm-version').onchange = function () { cur.start = 0; tree(); tables(); };
byId('dm-ffind').onclick = function () { fpage.start = 0; fieldQuery(); };
byId('dm-export').onclick = function () {
    dna.download('dataModelExport.do', {'f.I.version_id:eq': byId('dm-version').value, 'f.I.table_name:eq': cur.table});
};
byId('dm-new').onclick = function () {
    var name = prompt('新表名');
    if (!name) return;
    dna.post('existsTableInfo.ajax', {tableName: name, versionId: byId('dm-version').value}, function (r) {
        if (r.msg === 'n') return dna.msg('表 ' + name + ' 已存在');
        cur.table = name;
        dmTable.show('dm-table', {tableName: name, versionId: byId('dm-version').value}, reload);
        dmField.load('dm-field', name, byId('dm-version').value);
    });
};
byId('dm-snap').onclick = function () {
    dna.post('getDbTableInfo.ajax', {dataSourceId: 'local'}, function (r) { dna.msg(r); versions(); });
};
byId('dm-refresh').onclick = function () {
    dna.post('updateDbTableInfo.ajax', {versionId: byId('dm-version').value, tableName: cur.table}, function (r) { dna.msg(r); reload(); });
};
byId('dm-compare').onclick = function () {
    dna.post('compareVersionInfo.ajax', {versionId1: byId('dm-v1').value, versionId2: byId('dm-v2').value, tableName: cur.table}, function (r) {
        dna.table('dm-diff', r.datas, [['OPER_TYPE', '变化'], ['fieldName', '字段'], ['fieldDescription1', '字段名(前)'], ['fieldDescription2', '字段名(后)'],
            ['fileTypeAll1', '类型(前)'], ['fileTypeAll2', '类型(后)'], ['fieldKey1', '键(前)'], ['fieldKey2', '键(后)'],
            ['fieldIsnull1', '可空(前)'], ['fieldIsnull2', '可空(后)'], ['color', '有差异']]);
    });
};
byId('dm-download').onclick = function () {
    dna.download('downloadFile.ajax', {versionId1: byId('dm-v1').value, versionId2: byId('dm-v2').value, tableName: cur.table});
};
versions();
</script>
