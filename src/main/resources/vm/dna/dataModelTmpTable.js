$dataModelTable
// 模板表变更面板 (f=DNA.0301): 登录版本中状态为 0 (模板表) 的表, 分页 (getTmpTableInfoList.ajax),
// 选中后修改或删除; 新增的表即为模板表。
var tmp = {start: 0, limit: 20, versionId: '$!versionId'};
var tmpRoot = document.getElementById('tmp-panel') || document.body.appendChild(dna.el('div', {id: 'tmp-panel'}));
var tmpSelect = dna.options(dna.el('select'), [#foreach($d in $tableData){key: '$!d.key', value: '$!d.value'},#end], '');
var tmpLoad = function () {
    dna.post('getTmpTableInfoList.ajax', {start: tmp.start, limit: tmp.limit, versionId: tmp.versionId, tableName: tmpSelect.value}, function (r) {
        dna.table('tmp-list', r.datas, [['tableName', '表名'], ['versionId', '版本'], ['tableDescription', '表描述'], ['tableLayerCN', '逻辑层'],
            ['storageFreqCN', '存储频度']], function (row) { dmTable.show('dm-table', row, tmpLoad); });
        dna.pager('tmp-pager', tmp, r.total, tmpLoad);
    });
};
tmpRoot.innerHTML = '';
tmpRoot.append('表 ', tmpSelect, ' ', dna.el('button', {onclick: function () { tmp.start = 0; tmpLoad(); }}, ['查询']), ' ',
    dna.el('button', {onclick: function () {
        var name = prompt('新模板表名');
        if (name) dmTable.show('dm-table', {tableName: name, versionId: tmp.versionId}, tmpLoad);
    }}, ['新增模板表']),
    dna.el('div', {id: 'tmp-list'}), dna.el('div', {id: 'tmp-pager'}), dna.el('h4', {}, ['表信息']), dna.el('div', {id: 'dm-table'}));
tmpLoad();
