<h3>校验公式类型维护</h3>
<div id="filter"></div>
<div id="list"></div>
<div id="pager"></div>
<h4>新增 / 修改 / 删除</h4>
<div id="edit"></div>
<script>
// 校验公式类型维护 (dna_verify_define): 列表(分页)、新增(重复检查)、修改、删除(规则在用时拒绝)。
var infoValueData = $infoValueData;
var infoKeyData = $infoKeyData;
var verifyDefineData = $verifyDefineData;
var page = {start: 0, limit: 20};

function select(list, text) {
    return dna.el('select', {}, [dna.el('option', {value: ''}, ['全部'])].concat(
        list.map(function (o) { return dna.el('option', {value: o.key}, [text(o)]); })));
}
var keySelect = select(infoKeyData, function (o) { return o.key + ' ' + o.value; });
var valueSelect = select(infoValueData, function (o) { return o.value; });
document.getElementById('filter').append('校验类型编号 ', keySelect, ' 名称 ', valueSelect, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']),
    ' (共 ' + verifyDefineData.length + ' 个校验类型)');

function load() {
    dna.post('getdnaVerifyDefine.ajax', {f: 'DNA.0602', start: page.start, limit: page.limit, 'f.INFO_KEY:eq': keySelect.value, 'f.INFO_VALUE:eq': valueSelect.value}, function (r) {
        dna.table('list', r.verifyDefineList, [['infoKey', '校验类型编号'], ['infoValue', '名称'], ['sqlTemplate', 'sql代码模板']], edit);
        dna.pager('pager', page, r.total, load);
    });
}

function edit(row) {
    var form = dna.form('edit', [['infoKey', '校验类型编号'], ['infoValue', '名称']], row, [
        ['新增', function (v) { v.f = 'DNA.0603'; dna.post('addVerifyDefine.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['修改', function (v) { v.f = 'DNA.0605'; dna.post('updateVerifyDefine.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['删除', function (v) {
            dna.post('removeVerifyDefine.ajax', {f: 'DNA.0604', infoType: row.infoType || 'VERIFY_DEFINE', infoKey: v.infoKey, sqlTemplate: v.sqlTemplate},
                function (r) { dna.msg(r); load(); });
        }]]);
    var sql = dna.el('textarea', {name: 'sqlTemplate', rows: 6, cols: 80}, []);
    sql.value = row.sqlTemplate || '';
    form.insertBefore(dna.el('label', {}, ['sql代码模板 ', sql]), form.querySelector('button'));
}

edit({});
load();
</script>
