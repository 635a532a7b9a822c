<h3>指标查询</h3>
<table><tr><td valign="top" id="tree"></td><td valign="top">
<div id="index"></div>
<div id="filter"></div>
<div id="list"></div>
<div id="pager"></div>
<h4>对比 (点列表的一行取其日期、加入对比对象)</h4>
<div id="compare"></div>
<div id="info"></div>
<div id="chart" style="width:800px;height:400px"></div>
</td></tr></table>
<script>
// 指标查询 (f=DNA.0202): 主题-指标树; 所选指标的结果列表; 不同对象 / 本期上期的对比图 (indexCompare.js 的脚本, echarts)。
var stype = #if($stype)'$stype'#{else}''#{end};
var page = {start: 0, limit: 20}, indexId = null;

dna.tree('tree', function (node, cb) {
    if (node) return cb(node.children);
    dna.post('getIndexTree.ajax', {stype: stype || null}, function (r) { r.forEach(function (n) { n.subject = true; }); cb(r); });
}, function (node) {
    if (node.subject) return;
    indexId = node.id;
    document.getElementById('index').textContent = '指标: ' + node.id + ' ' + node.text;
    page.start = 0;
    load();
});

var dateInput = dna.el('input', {size: 10}), objectInput = dna.el('input', {size: 12});
document.getElementById('filter').append('数据日期 ', dateInput, ' 对象 ', objectInput, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']));

function load() {
    if (!indexId) return;
    dna.post('indexCalcResult.ajax', {start: page.start, limit: page.limit, indexId: indexId, 'f.d.DATA_DATE:eq': dateInput.value, 'f.d.OBJECT_ID:like': objectInput.value}, function (r) {
        dna.table('list', r.list, [['OBJECT_ID', '对象'], ['DATA_DATE', '数据日期'], ['CURRENT_STEP', '步骤'], ['V0', 'V0'], ['V1', 'V1'], ['V2', 'V2']], pick);
        dna.pager('pager', page, r.total, load);
    });
}

var cDate = dna.el('input', {size: 10}), cObjects = dna.el('input', {size: 30});
var freqSelect = dna.el('select', {}, ['D', 'W', 'T', 'M', 'Q', 'H', 'Y'].map(function (q) { return dna.el('option', {value: q}, [q]); }));
freqSelect.value = 'M';
function pick(row) {
    cDate.value = row.DATA_DATE;
    var list = cObjects.value ? cObjects.value.split(',') : [];
    if (list.indexOf(row.OBJECT_ID) < 0) list.push(row.OBJECT_ID);
    cObjects.value = list.join(',');
}
function chart(url, params) {
    if (!indexId) return dna.msg('请先选择指标');
    params.indexId = indexId;
    dna.post(url, params, function (script) { new Function(script)(); });
}
function info(url, params, label) {
    if (!indexId) return dna.msg('请先选择指标');
    params.indexId = indexId;
    dna.post(url, params, function (r) { document.getElementById('info').textContent = label + ': ' + r; });
}
document.getElementById('compare').append('数据日期 ', cDate, ' 对象(逗号分隔) ', cObjects, ' ',
    dna.el('button', {type: 'button', onclick: function () { chart('compareObect.do', {dataDate: cDate.value, objectIds: cObjects.value}); }}, ['对象对比']),
    dna.el('button', {type: 'button', onclick: function () { chart('compareDataDate.do', {dataDate: cDate.value}); }}, ['本期上期对比']),
    dna.el('button', {type: 'button', onclick: function () { info('getPreDataDate.ajax', {dataDate: cDate.value}, '上期日期'); }}, ['上期日期']),
    ' 频度 ', freqSelect,
    dna.el('button', {type: 'button', onclick: function () { info('getIndexValueByBank.ajax', {freq: freqSelect.value}, '本机构上期值'); }}, ['本机构上期值']));
</script>
