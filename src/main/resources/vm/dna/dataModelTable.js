// 表模型信息面板 (f=DNA.0301): dm.form 画表单 (字典项为下拉), dmTable.show 显示一张表的模型信息,
// 保存 (updateTableInfo.ajax, 无则新增) 与删除 (deleteTableInfo.ajax)。
var dm = {
    manager: '$!isManager' === 'Y',
    /** A form in el: fields [[name, title, options]] (options [{key, value}] gives a select), filled from row;
     *  buttons [[text, fn(values)]]; values keep row's other properties, so a save writes them back. */
    form: function (el, fields, row, buttons) {
        el = typeof el === 'string' ? document.getElementById(el) : el;
        row = row || {};
        var form = dna.el('form', {onsubmit: function (e) { e.preventDefault(); }});
        fields.forEach(function (f) {
            var input = f[2] ? dna.options(dna.el('select', {name: f[0]}), f[2], row[f[0]]) : dna.el('input', {name: f[0]});
            if (!f[2]) input.value = row[f[0]] === null || row[f[0]] === undefined ? '' : row[f[0]];
            form.append(dna.el('label', {}, [f[1], ' ', input]), ' ');
        });
        form.append(dna.el('br'));
        (buttons || []).forEach(function (b) {
            form.append(dna.el('button', {type: 'button', onclick: function () {
                var v = {};
                for (var k in row) if (row[k] !== null && typeof row[k] !== 'object') v[k] = row[k];
                b[1](Object.assign(v, dna.values(form)));
            }}, [b[0]]), ' ');
        });
        el.innerHTML = '';
        el.append(form);
        return form;
    },
    /** Checkbox definitions [{boxLabel, inputValue}] as select options. */
    boxes: function (list) {
        return [{key: '', value: '请选择'}].concat(list.map(function (b) { return {key: b.inputValue, value: b.boxLabel}; }));
    }
};

var dmTable = {
    dicts: {
        tableLayer: [#foreach($d in $tableLayerData){key: '$!d.key', value: '$!d.value'},#end],
        tableOrigin: [#foreach($d in $tableOriginData){key: '$!d.key', value: '$!d.value'},#end],
        supplyMode: [#foreach($d in $supplyModeData){key: '$!d.key', value: '$!d.value'},#end],
        caliber: [#foreach($d in $caliberData){key: '$!d.key', value: '$!d.value'},#end],
        storageFreq: [#foreach($d in $storageFreqData){key: '$!d.key', value: '$!d.value'},#end],
        faceStatus: [#foreach($d in $faceStatusData){key: '$!d.key', value: '$!d.value'},#end],
        busSsId: [#foreach($d in $busSsIdData){key: '$!d.key', value: '$!d.value'},#end],
        supplyAbility: dm.boxes($supplyAbilityData),
        ssId: dm.boxes($chexkBoxSsIdData)
    },
    /** Shows row (a table's model entry) in el; onChange() after a save or delete. */
    show: function (el, row, onChange) {
        var d = dmTable.dicts, done = function (r) { dna.msg(r); if (onChange) onChange(); };
        dm.form(el, [['tableName', '表名'], ['versionId', '版本'], ['tableDescription', '表描述'], ['tableLayer', '逻辑层', d.tableLayer],
            ['tableOrigin', '表来源', d.tableOrigin], ['supplyMode', '供数方式', d.supplyMode], ['supplyAbility', '供数能力', d.supplyAbility],
            ['caliber', '口径', d.caliber], ['storageFreq', '存储频度', d.storageFreq], ['faceStatus', '状态', d.faceStatus],
            ['ssId', '系统', d.ssId], ['busSsId', '业务系统', d.busSsId], ['busTableName', '业务表'], ['etlSystem', 'ETL系统'],
            ['itUser', 'IT负责人'], ['bussUser', '业务负责人'], ['baUser', 'BA'], ['itRemark', 'IT备注'], ['busRemark', '业务备注'],
            ['baRemark', 'BA备注']], row, !dm.manager ? [] : [
            ['保存', function (v) { dna.post('updateTableInfo.ajax', v, done); }],
            ['删除', function (v) { if (confirm('删除表 ' + v.tableName + ' ?')) dna.post('deleteTableInfo.ajax', {tableName: v.tableName, versionId: v.versionId}, done); }]]);
        el = typeof el === 'string' ? document.getElementById(el) : el;
        if (row && row.operContent) el.append(dna.el('pre', {}, [row.operContent]));
    }
};
#if($objData)
dmTable.show(document.getElementById('dm-table') || document.body.appendChild(dna.el('div', {id: 'dm-table'})), $objData);
#end
