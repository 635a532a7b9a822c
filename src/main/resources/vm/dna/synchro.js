<h3>表结构同步</h3>
<table><tr>
<td valign="top" style="min-width:220px">
  <b>表</b>
  <div id="tableTree"></div>
</td>
<td valign="top">
  <h4>字段 <span id="tableName"></span></h4>
  <div id="columns"></div>
  <button type="button" onclick="addRow({}, true)">新增字段</button>
  <button type="button" onclick="generate()">生成同步脚本 (Oracle/DB2/MySQL)</button>
</td></tr></table>
<script>
// 表结构同步: 读取源库中表的字段, 修改/新增/删除字段后生成 Oracle(_O)、DB2(_D)、MySQL(_M) 的变更脚本文件。
var KEYS = ['COLUMN_NAME', 'TYPE_NAME', 'COLUMN_SIZE', 'DECIMAL_DIGITS', 'COLUMN_DEF', 'NULLABLE', 'COLUMN_COMMENT'];
var TITLES = ['字段名', '类型', '长度', '小数位', '默认值', '可空(1/0)', '注释'];
var tableName = '', rows = [];

function addRow(col, isNew) {
    var tr = dna.el('tr', {}, []), inputs = {};
    KEYS.forEach(function (k) {
        inputs[k] = dna.el('input', {size: k === 'COLUMN_COMMENT' ? 20 : 10, value: col[k] === null || col[k] === undefined ? '' : col[k]});
        tr.append(dna.el('td', {}, [inputs[k]]));
    });
    var del = dna.el('input', {type: 'checkbox'});
    tr.append(dna.el('td', {}, [isNew ? '新增' : dna.el('label', {}, [del, '删除'])]));
    document.getElementById('colTable').append(tr);
    rows.push({orig: col, isNew: isNew, inputs: inputs, del: del});
}

function showTable(name) {
    tableName = name;
    rows = [];
    document.getElementById('tableName').textContent = name;
    dna.post('getTableInfo.ajax', {f: 'dna.getTableInfo', tableName: name}, function (r) {
        var el = document.getElementById('columns');
        el.innerHTML = '';
        el.append(dna.el('table', {border: 1, id: 'colTable'}, [dna.el('tr', {}, TITLES.concat(['']).map(function (t) { return dna.el('th', {}, [t]); }))]));
        // MariaDB gives the text NULL as the default of a column without one
        (r.columnList || []).forEach(function (c) { if (c.COLUMN_DEF === 'NULL') c.COLUMN_DEF = null; addRow(c, false); });
    });
}

function generate() {
    var adds = [], updates = [], origs = [], deletes = [];
    rows.forEach(function (row) {
        var v = {};
        KEYS.forEach(function (k) { v[k] = row.inputs[k].value; });
        if (row.isNew) { if (v.COLUMN_NAME) adds.push(v); return; }
        if (row.del.checked) { deletes.push(row.orig); return; }
        var changed = KEYS.some(function (k) { return (row.orig[k] || '') !== v[k]; });
        if (changed) { updates.push(v); origs.push(row.orig); }
    });
    dna.post('updateTable.ajax', {f: 'dna.updateTable', tableName: tableName, addColumns: JSON.stringify(adds),
        updateColumns: JSON.stringify(updates), deleteColumns: JSON.stringify(deletes), updateColumnt: JSON.stringify(origs)},
        function () { dna.msg('同步脚本已生成到服务器的同步脚本目录'); });
}

dna.tree('tableTree', function (node, cb) {
    if (node) { cb(node.children); return; }
    dna.post('getAllTables.ajax', {f: 'dna.getAllTables'}, cb);
}, function (node) { if (!node.children || !node.children.length) showTable(node.id); });
</script>
