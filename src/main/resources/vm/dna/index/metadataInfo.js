// 元数据信息维护 (f=DNA.0506): list with filter and paging; add, edit, delete.
var metaType = $metaType;
var page = {start: 0, limit: 20};
document.body.append(
    dna.el('h3', {}, ['元数据信息维护']),
    dna.el('div', {id: 'filter'}), dna.el('div', {id: 'list'}), dna.el('div', {id: 'pager'}),
    dna.el('h4', {}, ['新增 / 修改 / 删除']), dna.el('div', {id: 'edit'}));

var typeSelect = dna.el('select', {}, metaType.map(function (o) { return dna.el('option', {value: o.key}, [o.value]); }));
document.getElementById('filter').append('数据类型 ', typeSelect, ' ',
    dna.el('button', {onclick: function () { page.start = 0; load(); }}, ['查询']));

function load() {
    var p = {start: page.start, limit: page.limit};
    if (typeSelect.value) p['f.META_TYPE:eq'] = typeSelect.value;
    dna.post('getMetaList.ajax', p, function (r) {
        dna.table('list', r.metas, [['metaType', '数据类型'], ['objectName', '元数据对象名'], ['objectSql', 'SQL'], ['resId', '资源']], edit);
        dna.pager('pager', page, r.total, load);
    });
}

function edit(row) {
    dna.form('edit', [['metaType', '数据类型'], ['objectName', '元数据对象名'], ['objectSql', 'SQL'], ['resId', '资源']], row, [
        ['新增', function (v) { dna.post('addMeta.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['修改', function (v) { dna.post('updateMeta.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['删除', function (v) { dna.post('deleteMeta.ajax', v, function (r) { dna.msg(r); load(); }); }]]);
}

edit({});
load();
