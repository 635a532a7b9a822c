<h3>预警预览</h3>
<div id="query"></div>
<div id="objectType"></div>
<div id="list"></div>
<h4>对比 (点一行选指标与对象)</h4>
<div id="compare"></div>
<div id="chart" style="width:800px;height:400px"></div>
<script>
// 预警预览 (f=DNA.0606): 按方案与数据日期现算各对象的指标值与是否预警; 本期上期、不同对象的对比图 (echarts, 带上下限线)。
var planSelect = dna.el('select', {onchange: objectType}, []), dateInput = dna.el('input', {size: 10}), objectInput = dna.el('input', {size: 12});
document.getElementById('query').append('方案 ', planSelect, ' 数据日期 ', dateInput, ' 对象 ', objectInput, ' ',
    dna.el('button', {type: 'button', onclick: load}, ['预览']));

dna.post('getIndexTreeModel.ajax', {f: 'DNA.0605'}, function (roots) {
    roots.forEach(function (root) {
        root.children.forEach(function (p) { planSelect.append(dna.el('option', {value: p.id}, [p.id + ' ' + p.text])); });
    });
    objectType();
});

function objectType() {
    if (!planSelect.value) return;
    dna.post('getObjectType.ajax', {planId: planSelect.value}, function (r) {
        document.getElementById('objectType').textContent = '对象类型: ' + (r || []).join(', ');
    });
}

function load() {
    if (!planSelect.value || !dateInput.value) return dna.msg('请选择方案并输入数据日期');
    dna.post('getWarningViewDataList.ajax', {start: 0, limit: 1000, planId: planSelect.value, dataDate: dateInput.value, objectId: objectInput.value}, function (r) {
        dna.table('list', r, [['indexId', '指标'], ['objectId', '对象'], ['objectName', '对象名称'], ['dataDate', '数据日期'], ['warningValue', '指标值'], ['warningFlag', '预警']], pick);
    });
}

var cIndex = dna.el('input', {size: 16}), cDate = dna.el('input', {size: 10}), cObjects = dna.el('input', {size: 30});
function pick(row) {
    if (cIndex.value !== row.indexId) cObjects.value = '';
    cIndex.value = row.indexId;
    cDate.value = row.dataDate;
    var list = cObjects.value ? cObjects.value.split(',') : [];
    if (list.indexOf(row.objectId) < 0) list.push(row.objectId);
    cObjects.value = list.join(',');
}
function chart(url, params) {
    params.planId = planSelect.value;
    params.indexId = cIndex.value;
    dna.post(url, params, function (script) { new Function(script)(); });
}
document.getElementById('compare').append('指标 ', cIndex, ' 数据日期 ', cDate, ' 对象(逗号分隔) ', cObjects, ' ',
    dna.el('button', {type: 'button', onclick: function () { chart('compareDataDate.do', {dataDate: cDate.value}); }}, ['本期上期对比']),
    dna.el('button', {type: 'button', onclick: function () { chart('compareObject.do', {objectIds: cObjects.value}); }}, ['对象对比']));
</script>
