<h3>元数据版本</h3>
<div>数据源 <select id="ds-source"></select> <button id="ds-snap">生成新版本</button>
<button id="ds-wipe">清空全部元数据</button></div>
<div>版本 <select id="ds-version"></select> <button id="ds-tree-load">查看表</button>
所选表 <span id="ds-table"></span> <button id="ds-refresh">从本地数据库刷新所选表</button></div>
<div id="ds-tree"></div>
<script>
// 元数据版本 (f=DNA.0103): 对本地数据库或 jes_datasource 中的数据源生成新版本 (insertDataTable.ajax),
// 某版本的表树 (dataSourceTreeStore.ajax), 从本地数据库刷新一张表 (updateDbTableInfo.ajax), 清空 (deleteTableInfo.ajax)。
var ds = {table: null};
var byId = function (id) { return document.getElementById(id); };
var verText = function (v) { return v % 1 === 0 ? Number(v).toFixed(1) : String(v); };

function dsLoad() {
    dna.post('getDateSource.ajax', {f: 'DNA.0103.getDateSource'}, function (list) {
        dna.options(byId('ds-source'), [{key: 'local', value: '本地数据库'}].concat(list.map(function (s) {
            return {key: s.dsName, value: s.dsName + ' ' + (s.nameOrUrl || '')};
        })), '$!datasourceId' || 'local');
    });
    dna.post('listVersionNum.ajax', {f: 'DNA.0103.listVersionNum'}, function (list) {
        var vs = list.map(function (m) { return verText(m.VERSION_ID); }).sort(function (a, b) { return b - a; });
        dna.options(byId('ds-version'), vs.map(function (v) { return {key: v, value: v}; }), vs[0]);
        dsTree();
    });
}

function dsTree() {
    var source = byId('ds-source').value || 'local';
    dna.tree('ds-tree', function (node, cb) {
        if (node) return cb(node.children);
        dna.post('dataSourceTreeStore.ajax', {f: 'DNA.0301.dataSourceTreeStore', dataSourceId: source,
            flag: source.indexOf('local') === 0 ? 'N' : 'Y', versionNum: byId('ds-version').value}, cb);
    }, function (node) {
        if (!node.children || !node.children.length) { ds.table = node.id; byId('ds-table').textContent = node.id; }
    });
}

byId('ds-snap').onclick = function () {
    dna.msg('生成中...');
    dna.post('insertDataTable.ajax', {f: 'DNA.0103.insertDataTable', dataSourceId: byId('ds-source').value}, function (r) { dna.msg(r); dsLoad(); });
};
byId('ds-wipe').onclick = function () {
    if (confirm('清空全部版本、表、字段与索引元数据?')) {
        dna.post('deleteTableInfo.ajax', {f: 'DNA.0103.deleteTableInfo'}, function (r) { dna.msg(r); dsLoad(); });
    }
};
byId('ds-tree-load').onclick = dsTree;
byId('ds-refresh').onclick = function () {
    dna.post('updateDbTableInfo.ajax', {f: 'DNA.0301', versionId: byId('ds-version').value, tableName: ds.table}, dna.msg);
};
dsLoad();
</script>
