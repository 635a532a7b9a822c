<h3>指标定义</h3>
<div>主题 <select id="subject"></select>
 <button type="button" onclick="loadTree()">刷新</button>
 新主题KEY <input id="dictKey" size="10"> 名称 <input id="dictValue" size="10">
 <button type="button" onclick="addSubject()">添加主题</button>
 <button type="button" onclick="delSubject()">删除所选主题</button></div>
<table><tr><td valign="top"><div id="tree"></div></td>
<td valign="top"><div id="children"></div>
<h4>指标 (点树或上表的一行)</h4><div id="indexForm"></div>
<div>数据表字段: <span id="columns"></span></div>
<h4>计算方式 (按期间)</h4><div id="ways"></div><div id="wayForm"></div>
<h4>Excel</h4>
<button type="button" onclick="dna.download('exportDnaIndexInfoExcel.ajax', {})">导出</button>
<form id="importForm" onsubmit="return false">导入 <input type="file" name="filePath"> <button type="button" onclick="importExcel()">导入</button></form>
</td></tr></table>
<datalist id="dl-object"></datalist><datalist id="dl-attr"></datalist><datalist id="dl-bus"></datalist><datalist id="dl-dept"></datalist><datalist id="dl-curr"></datalist>
<datalist id="dl-freq"></datalist><datalist id="dl-table"></datalist><datalist id="dl-group"></datalist><datalist id="dl-impl"></datalist>
<datalist id="dl-type"><option value="SQL"><option value="JAVA"><option value="公式"><option value="合计"></datalist>
<datalist id="dl-yn"><option value="Y"><option value="N"></datalist>
<script>
// 指标定义 (f=DNA.0201): 主题、指标树、指标的增改删与移动、自动计算标志、Excel、按期间的计算方式。
var objectInfo = $objectInfo, dataAttribute = $dataAttribute, busType = $busType, depts = $depts, currents = $currents;
var freqs = $freqs, allTables = $allTables;
var summaryTypes = [#foreach($s in $summaryTypes)"$s.SUMMARY_TYPE_ID $!s.SUMMARY_TYPE_NAME",#end];
var calcImpls = [#foreach($c in $IndexCalcImpls)"$c",#end];
var groups = [#foreach($g in $dnaIndexGroups)["$g.groupId", "$!g.groupName"],#end];

function fill(id, list) {
    document.getElementById(id).append.apply(document.getElementById(id), list.map(function (o) {
        return dna.el('option', {value: o[0]}, [o[1] || '']);
    }));
}
fill('dl-object', objectInfo.map(function (m) { return [m.key, m.key]; }));
fill('dl-attr', dataAttribute.map(function (m) { return [m.key, m.key]; }));
fill('dl-bus', busType.map(function (m) { return [m.key, m.key]; }));
fill('dl-dept', depts.map(function (d) { return [d.departId, d.departName]; }));
fill('dl-curr', currents.map(function (c) { return [c.key, c.value]; }));
fill('dl-freq', freqs.map(function (f) { return [f.key, f.value]; }));
fill('dl-table', allTables.map(function (t) { return [t.TABLE_NAME, t.TABLE_NAME]; }));
fill('dl-group', groups);
fill('dl-impl', calcImpls.map(function (c) { return [c, c]; }));

var fields = [['indexCode', '指标编号'], ['indexName', '指标名称'], ['parentCode', '上级指标编号'], ['objectInfo', '对象', 'dl-object'],
    ['kmFlag', '科目'], ['subjectType', '主题'], ['freq', '频度', 'dl-freq'], ['defaultCurr', '币种', 'dl-curr'],
    ['valueNumbers', '包含值数'], ['startDate', '开始日期'], ['endDate', '结束日期'], ['dataType', '数据类型', 'dl-attr'],
    ['ownerDept', '部门', 'dl-dept'], ['busType', '业务线', 'dl-bus'], ['tableName', '数据表', 'dl-table'],
    ['v0', '值0'], ['v1', '值1'], ['v2', '值2'], ['fillFlag', '补默认值', 'dl-yn'], ['groupId', '指标组', 'dl-group'],
    ['calcMethod', '汇总到上级对象', 'dl-yn'], ['autoCalc', '自动计算', 'dl-yn']];
var current = {};

function subjects() {
    dna.post('getThemeKeyValue.ajax', {f: 'DNA.0201.getThemeKeyValue'}, function (list) {
        var s = document.getElementById('subject');
        s.innerHTML = '';
        s.append.apply(s, list.map(function (e) { return dna.el('option', {value: e.value, 'data-key': e.key}, [e.value]); }));
        loadTree();
    });
}
function addSubject() {
    var key = document.getElementById('dictKey').value;
    dna.post('isDuplKey.ajax', {f: 'DNA.0201.isDuplKey', dictKey: key}, function (dupl) {
        if (dupl === true) return dna.msg('主题KEY已存在');
        dna.post('addThemeKeyValue.ajax', {f: 'DNA.0201.addThemeKeyValue', dictKey: key,
            dictValue: document.getElementById('dictValue').value}, function (r) { dna.msg(r); subjects(); });
    });
}
function delSubject() {
    var s = document.getElementById('subject');
    if (s.selectedIndex < 0) return;
    dna.post('deleteThemeKeyValue.ajax', {f: 'DNA.0201.deleteThemeKeyValue',
        dictKey: s.options[s.selectedIndex].getAttribute('data-key')}, function (r) { dna.msg(r); subjects(); });
}

function loadTree() {
    var subject = document.getElementById('subject').value;
    dna.tree('tree', function (node, cb) {
        if (node) return cb(node.children);
        dna.post('getTreeModel.ajax', {f: 'DNA.0201', subjectType: encodeURIComponent(subject)}, cb);
    }, function (node) { show(node.id); });
    edit({subjectType: subject, valueNumbers: 1});
}

function show(id) {
    dna.post('getTreeModelById.ajax', {f: 'DNA.0201', pId: id}, function (r) {
        dna.table('children', r.dnaIndexInfo, [['indexCode', '指标编号'], ['indexName', '名称'], ['parentCode', '上级'],
            ['freq', '频度'], ['groupId', '指标组'], ['autoCalc', '自动计算'], ['lastExcuteDate', '最后计算日期'], ['exceptionInfo', '计算异常']],
            function (row) { show(row.indexCode); });
    });
    dna.post('getDnaIndexInfoById.ajax', {f: 'DNA.0201', id: id}, function (r) { edit(r.data || {}); });
}

function reply(r) { dna.msg(typeof r === 'object' ? JSON.stringify(r) : r); loadTree(); }

function edit(row) {
    current = row;
    var form = dna.form('indexForm', fields, row, [
        ['新增', function (v) { dna.post('addIndexInfo.ajax', Object.assign({f: 'DNA.0201.addIndexInfo'}, v), reply); }],
        ['修改', function (v) { dna.post('editDnaIndexInfo.ajax', Object.assign({f: 'DNA.0201'}, current, v), reply); }],
        ['删除', function (v) { dna.post('removeDnaIndexInfo.ajax', {f: 'DNA.0201', ids: v.indexCode}, reply); }],
        ['更换上级', function (v) { dna.post('changePid.ajax', {f: 'DNA.0201.changePid', indexCode: v.indexCode, parentCode: v.parentCode}, reply); }],
        ['设置自动计算', function (v) { dna.post('autoCalc.ajax', {f: 'DNA.0201.autoCalc', indexCode: v.indexCode, autoCalc: v.autoCalc}, reply); }]]);
    fields.forEach(function (f) { if (f[2]) form.elements[f[0]].setAttribute('list', f[2]); });
    form.elements.tableName.onchange = columns;
    form.append(dna.el('div', {}, ['汇总类型: ' + summaryTypes.join(', ')]));
    if (row.tableName) columns({target: form.elements.tableName});
    ways();
}

function columns(e) {
    dna.post('getColumnByTable.ajax', {f: 'DNA.0201', tableName: e.target.value}, function (list) {
        document.getElementById('columns').textContent = (list || []).map(function (c) { return c.COLUMN_NAME; }).join(', ');
    });
}

function ways() {
    var id = current.indexCode || '';
    dna.post('selectCalcWays.ajax', {f: 'DNA.0201', 'f.INDEX_ID:eq': id || '-'}, function (list) {
        dna.table('ways', list, [['startTime', '开始时间'], ['endTime', '结束时间'], ['calcType', '计算类型'], ['calcDefine', '定义'], ['calcDesc', '说明']], wayForm);
    });
    wayForm({indexId: id});
}

function wayForm(row) {
    var form = dna.form('wayForm', [['indexId', '指标编号'], ['startTime', '开始时间'], ['endTime', '结束时间'],
        ['calcType', '类型(SQL/JAVA/公式/合计)'], ['calcDefine', '定义(SQL、JAVA bean名或公式如 $A+$B)'], ['calcDesc', '说明']], row, [
        ['保存', function (v) { dna.post('addOrUpdateIndexCalcWays.ajax', Object.assign({f: 'DNA.0201'}, v), function (r) { dna.msg(r); ways(); }); }],
        ['删除', function (v) { dna.post('deleteIndexCalcWays.ajax', {f: 'DNA.0201', indexId: v.indexId, startTime: v.startTime}, function (r) { dna.msg(r); ways(); }); }]]);
    form.elements.calcType.setAttribute('list', 'dl-type');
    form.elements.calcDefine.setAttribute('list', 'dl-impl');
    form.elements.calcDefine.size = 60;
}

function importExcel() {
    dna.post('importDnaIndexInfoExcel.do', new FormData(document.getElementById('importForm')), function (r) { dna.msg(r); loadTree(); });
}

subjects();
</script>
