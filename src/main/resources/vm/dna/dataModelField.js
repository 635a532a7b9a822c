// 字段维护 (f=DNA.0301): 一张表的字段 (getFieldByParam.ajax); 新增 (addDnaFieldInfo.ajax 回显, 保存时写入),
// 保存 (updateDnaFieldInfo.ajax), 删除 (deleteFieldInfo.ajax), 同名字段批量改长度精度 (batchUpdateFieldInfo.ajax);
// 业务系统/业务表/业务字段联动 (getBusTableName.ajax, getBusFieldName.ajax), 字典项的字典 (getDictionaryByTypeId.ajax)。
var dmField = {
    dictItem: [#foreach($d in $dictItemData){key: '$!d.key', value: '$!d.value'},#end],
    /** Lists the fields of tableName in versionId under el, with an edit form below. */
    load: function (el, tableName, versionId) {
        el = typeof el === 'string' ? document.getElementById(el) : el;
        var list = dna.el('div'), edit = dna.el('div'), dict = dna.el('div');
        el.innerHTML = '';
        el.append(list, edit, dict);
        var reload = function () { dmField.load(el, tableName, versionId); };
        dna.post('getFieldByParam.ajax', {tableName: tableName, versionId: versionId}, function (r) {
            dna.table(list, r.datas, [['ordinalPosition', '序号'], ['fieldName', '字段'], ['fieldDescription', '字段名'],
                ['fieldTypeAll', '类型'], ['fieldKey', '键'], ['fieldIsnull', '可空'], ['dictItem', '字典项'], ['busSsId', '业务系统'],
                ['busTableName', '业务表'], ['busFieldName', '业务字段'], ['handworkFlagCN', '手工']],
                function (row) { dmField.edit(edit, dict, row, reload); });
            dmField.edit(edit, dict, {tableName: tableName, versionId: versionId}, reload);
        });
    },
    edit: function (el, dict, row, reload) {
        var done = function (r) { dna.msg(r); reload(); };
        var form = dm.form(el, [['fieldName', '字段'], ['fieldDescription', '字段名'], ['fieldType', '类型'], ['maxLength', '长度'],
            ['maxDigit', '精度'], ['fieldKey', '键(Y/N)'], ['fieldIsnull', '可空(Y/N)'], ['ordinalPosition', '序号'],
            ['dictItem', '字典项', dmField.dictItem], ['busSsId', '业务系统', dmTable.dicts.busSsId], ['busTableName', '业务表', []],
            ['busFieldName', '业务字段', []], ['busMapping', '加工逻辑'], ['baRemark', '问题']], row, !dm.manager ? [] : [
            ['新增', function (v) { dna.post('addDnaFieldInfo.ajax', v, function (r) { dna.msg('已加入, 点保存写入'); dmField.edit(el, dict, r, reload); }); }],
            ['保存', function (v) { dna.post('updateDnaFieldInfo.ajax', v, done); }],
            ['删除', function (v) { if (confirm('删除字段 ' + v.fieldName + ' ?')) dna.post('deleteFieldInfo.ajax', {fieldName: v.fieldName, tableName: v.tableName, versionId: v.versionId}, done); }],
            ['本版本同名字段改长度精度', function (v) { dna.post('batchUpdateFieldInfo.ajax', {fieldName: v.fieldName, versionId: v.versionId, maxLength: v.maxLength, maxDigit: v.maxDigit}, done); }]]);
        var sel = function (name) { return form.querySelector('[name=' + name + ']'); };
        var fields = function () {
            dna.post('getBusFieldName.ajax', {busTableName: sel('busTableName').value}, function (l) { dna.options(sel('busFieldName'), l, row.busFieldName); });
        };
        var tables = function () {
            dna.post('getBusTableName.ajax', {busSsId: sel('busSsId').value}, function (l) { dna.options(sel('busTableName'), l, row.busTableName); fields(); });
        };
        var entries = function () {
            dna.post('getDictionaryByTypeId.ajax', {dictItem: sel('dictItem').value}, function (l) { dna.table(dict, l, [['dictKey', '字典键'], ['dictValue', '字典值']]); });
        };
        sel('busSsId').onchange = tables;
        sel('busTableName').onchange = fields;
        sel('dictItem').onchange = entries;
        tables();
        entries();
    }
};
