<h3>预警信息查询</h3>
<div id="filter"></div>
<div id="list"></div>
<div id="pager"></div>
<script>
// 预警信息查询 (f=DNA.0607): 已存的预警实例, 按方案、指标、对象、数据日期筛选, 分页。
var page = {start: 0, limit: 20};
var planInput = dna.el('input', {size: 12}), dateInput = dna.el('input', {size: 10});
var indexSelect = dna.el('select', {onchange: objects}, [dna.el('option', {value: ''}, ['(全部)'])]);
var objectSelect = dna.el('select', {}, [dna.el('option', {value: ''}, ['(全部)'])]);
document.getElementById('filter').append('方案 ', planInput, ' 指标 ', indexSelect, ' 对象 ', objectSelect, ' 数据日期 ', dateInput, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']));

var infos = {};
dna.post('getIndexList.ajax', {}, function (r) {
    (r || []).forEach(function (i) {
        infos[i.INDEX_CODE] = i.OBJECT_INFO;
        indexSelect.append(dna.el('option', {value: i.INDEX_CODE}, [i.INDEX_CODE + ' ' + (i.INDEX_NAME || '')]));
    });
});

function objects() {
    objectSelect.length = 1;
    if (!infos[indexSelect.value]) return;
    dna.post('getObjectList.ajax', {objectInfo: infos[indexSelect.value]}, function (r) {
        (Array.isArray(r) ? r : []).forEach(function (o) { objectSelect.append(dna.el('option', {value: o.ID}, [o.ID + ' ' + (o.NAME || '')])); });
    });
}

function load() {
    dna.post('getWarningDataViewList.ajax', {start: page.start, limit: page.limit, 'f.PLAN_ID:eq': planInput.value, 'f.INDEX_ID:eq': indexSelect.value,
        'f.OBJECT_ID:eq': objectSelect.value, 'f.DATA_DATE:eq': dateInput.value}, function (r) {
        dna.table('list', r.list, [['planId', '方案'], ['indexId', '指标'], ['objectId', '对象'], ['dataDate', '数据日期'], ['warningFlag', '预警'],
            ['dealStatus', '处理状态'], ['warningInfo', '预警信息']]);
        dna.pager('pager', page, r.total, load);
    });
}
load();
</script>
