<h3>数据字典维护</h3>
<div id="filter"></div>
<div id="list"></div>
<div id="pager"></div>
<h4>新增 / 修改 / 删除 (字典类型的行: 字典类型填 DICTIONARY_KEY, 字典键填类型编号)</h4>
<div id="edit"></div>
<h4>批量新增 (每行: 字典键,字典值; 系统与类型取上面的表单)</h4>
<textarea id="batch" rows="5" cols="60"></textarea> <button type="button" onclick="addBatch()">批量新增</button>
<script>
// 数据字典维护 (f=DNA.0105): 列表(分页)、类型下拉、新增(JSON 列表)、修改、删除。
var busSsIds = $busSsIds;
var dataDictType = $dataDictType;
var page = {start: 0, limit: 20};
var fields = [['busSsId', '系统'], ['dictType', '字典类型'], ['dictKey', '字典键'], ['dictValue', '字典值'],
    ['systemDesc1', '系统描述'], ['innerDesc2', '内部描述'], ['v1', 'V1'], ['v2', 'V2'], ['v3', 'V3']];

function options(list) {
    return list.map(function (o) { return dna.el('option', {value: o.key || ''}, [o.keyValue || o.value || o.key]); });
}
var ssSelect = dna.el('select', {}, [dna.el('option', {value: ''}, ['全部系统'])].concat(options(busSsIds)));
var typeSelect = dna.el('select', {}, options(dataDictType));
ssSelect.onchange = function () {
    // 该系统的字典类型
    var p = {f: 'DNA.0105.dnaDataDictionaryTypeList'};
    if (ssSelect.value) p['f.BUS_SS_ID:eq'] = ssSelect.value;
    dna.post('dnaDataDictionaryTypeList.ajax', p, function (types) {
        typeSelect.innerHTML = '';
        typeSelect.append.apply(typeSelect, [dna.el('option', {value: ''}, ['全部类型'])].concat(
            types.map(function (t) { return dna.el('option', {value: t.dictKey}, [t.dictKey + ' ' + (t.dictValue || '')]); })));
    });
};
document.getElementById('filter').append('系统 ', ssSelect, ' 字典类型 ', typeSelect, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']));

function load() {
    var p = {f: 'DNA.0105.getDataDictionary', start: page.start, limit: page.limit};
    if (ssSelect.value) p['f.BUS_SS_ID:eq'] = ssSelect.value;
    if (typeSelect.value) p['f.DICT_TYPE:eq'] = typeSelect.value;
    dna.post('getDataDictionary.ajax', p, function (r) {
        dna.table('list', r.list, fields, edit);
        dna.pager('pager', page, r.count, load);
    });
}

function saved(r) {
    dna.msg(r === 'success' ? '保存成功' : r === 'error' ? '保存失败' : '已存在, 未新增: ' + r);
    load();
}

var form;
function edit(row) {
    form = dna.form('edit', fields, row || {busSsId: ssSelect.value, dictType: typeSelect.value}, [
        ['新增', function (v) { v.oldKey = '__new__'; dna.postJson('addDataDictionary.ajax', {f: 'DNA.0105.addDataDictionary'}, [v], saved); }],
        ['修改', function (v) { v.f = 'DNA.0105.updateDataDictionary'; dna.post('updateDataDictionary.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['删除', function (v) { v.f = 'DNA.0105.deleteDataDictionary'; dna.post('deleteDataDictionary.ajax', v, function (r) { dna.msg(r); load(); }); }]]);
}

function addBatch() {
    var base = dna.values(form);
    var list = document.getElementById('batch').value.split('\n').filter(function (l) { return l.trim(); }).map(function (l) {
        var kv = l.split(',');
        return {busSsId: base.busSsId, dictType: base.dictType, dictKey: kv[0].trim(), dictValue: (kv[1] || '').trim(), oldKey: '__new__'};
    });
    dna.postJson('addDataDictionary.ajax', {f: 'DNA.0105.addDataDictionary'}, list, saved);
}

edit(null);
load();
</script>
