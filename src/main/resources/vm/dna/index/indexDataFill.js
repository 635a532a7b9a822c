// 指标填报 (FILL, f=DNA.0602) / 审核 (AUDIT, f=DNA.0603) / 查看 (VIEW, f=DNA.0604): 主题-任务树, 所选任务的指标值列表。
// 填报: 改值后保存或提交审核 (CURRENT_STEP FILL -> AUDIT); 审核: 勾选后通过 (-> FINISH) 或退回 (-> FILL); 查看: 只读。
var mode = '$indexResId';
var tableAudit = $tableAudit;
var objectInfo = $objectInfo;
var cfg = {
    FILL: {title: '指标填报', tree: 'getSubject.ajax', treeF: 'DNA.0602', list: 'getListIndexData.ajax', max: 'getMaxIndexTableField.ajax', listF: 'DNA.0602'},
    AUDIT: {title: '指标审核', tree: 'getAuditSubject.ajax', treeF: 'DNA.0603', list: 'getListIndexData.ajax', max: 'getMaxIndexTableField.ajax', listF: 'DNA.0602'},
    VIEW: {title: '指标查看', tree: 'getViewSubject.ajax', treeF: 'DNA.0604', list: 'getIndexDataViewList.ajax', max: 'getViewMaxIndexTableField.ajax', listF: 'DNA.0604'}
}[mode];
var page = {start: 0, limit: 20}, task = null, fieldNum = 1;
document.body.append(
    dna.el('h3', {}, [cfg.title]),
    dna.el('table', {}, [dna.el('tr', {}, [dna.el('td', {valign: 'top', id: 'tree'}), dna.el('td', {valign: 'top'}, [
        dna.el('div', {id: 'filter'}), dna.el('div', {id: 'task'}), dna.el('div', {id: 'list'}), dna.el('div', {id: 'pager'}), dna.el('div', {id: 'buttons'})])])]));

// 条目类型: 用户有权的与指标所用的 (填报、审核按其取条目)
var types = objectInfo.slice();
tableAudit.forEach(function (t) { if (t && t.OBJECT_INFO && types.indexOf(t.OBJECT_INFO) < 0) types.push(t.OBJECT_INFO); });
var typeSelect = dna.el('select', {}, types.map(function (t) { return dna.el('option', {value: t}, [t]); }));
var nameInput = dna.el('input', {size: 12});
document.getElementById('filter').append(mode === 'VIEW' ? '' : '条目类型 ', mode === 'VIEW' ? '' : typeSelect, ' 条目名称 ', nameInput, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']));

dna.tree('tree', function (node, cb) {
    if (node) return cb(node.children);
    dna.post(cfg.tree, {f: cfg.treeF}, cb);
}, function (node) {
    // 任务节点的 id 为 主题_频度_数据日期
    var i = node.id.lastIndexOf('_'), j = node.id.lastIndexOf('_', i - 1);
    if (node.fillFlag === undefined || j < 0) return;
    task = {subject: node.id.substring(0, j), freq: node.id.substring(j + 1, i), date: node.id.substring(i + 1)};
    document.getElementById('task').textContent = '任务: ' + node.id + (node.startDate ? ' 开始日期 ' + node.startDate : '');
    page.start = 0;
    dna.post(cfg.max, filter({f: cfg.listF}), function (r) {
        fieldNum = Math.max(1, parseInt(typeof r === 'object' ? r.maxFieldNum : r, 10) || 1);
        load();
    });
});

function filter(p) {
    p['f.t.SUBJECT_TYPE:eq'] = task.subject;
    p['f.t.FREQ:eq'] = task.freq;
    p['f.d.DATA_DATE:eq'] = task.date;
    p['f.ot.NAME:like'] = nameInput.value;
    return p;
}

var rows = [];
function load() {
    if (!task) return;
    dna.post(cfg.list, filter({f: cfg.listF, start: page.start, limit: page.limit, indexResId: mode, resType: typeSelect.value}), function (r) {
        rows = r.list || [];
        var head = ['', '指标', '条目', '数据日期', '步骤'];
        for (var k = 0; k < fieldNum; k++) head.push((rows[0] && rows[0]['VV' + k]) || ('V' + k));
        var table = dna.el('table', {border: 1}, [dna.el('tr', {}, head.map(function (h) { return dna.el('th', {}, [h]); }))]);
        rows.forEach(function (row) {
            row.check = dna.el('input', {type: 'checkbox'});
            row.inputs = [];
            var cells = [row.check, row.INDEX_NAME || row.INDEX_ID, row.OBJECT_NAME || row.OBJECT_ID, row.DATA_DATE, row.CURRENT_STEP];
            for (var k = 0; k < fieldNum; k++) {
                var v = row['V' + k] === null || row['V' + k] === undefined ? '' : row['V' + k];
                var input = dna.el('input', {size: 10, value: v});
                if (mode !== 'FILL') input.setAttribute('readonly', 'readonly');
                row.inputs.push(input);
                cells.push(input);
            }
            table.append(dna.el('tr', {}, cells.map(function (c) { return dna.el('td', {}, [c]); })));
        });
        var list = document.getElementById('list');
        list.innerHTML = '';
        list.append(table);
        dna.pager('pager', page, r.total, load);
    });
}

// 提交的一行: 主键、指标表, 填报时带各值, 及新的步骤
function data(row, step, withValues) {
    var d = {INDEX_ID: row.INDEX_ID, DATA_DATE: row.DATA_DATE, OBJECT_ID: row.OBJECT_ID, TABLE_NAME: row.TABLE_NAME || ''};
    if (withValues) row.inputs.forEach(function (input, k) { d['V' + k] = input.value === '' ? null : input.value; });
    d.CURRENT_STEP = step || row.CURRENT_STEP;
    return d;
}
function send(url, f, list) {
    if (!list.length) return dna.msg('没有选中的指标');
    dna.postJson(url, {f: f}, list, function (r) { dna.msg(r); load(); });
}
var buttons = document.getElementById('buttons');
if (mode === 'FILL') {
    buttons.append(
        dna.el('button', {type: 'button', onclick: function () { send('addIndexFill.ajax', 'DNA.0602', rows.map(function (r) { return data(r, null, true); })); }}, ['保存']),
        dna.el('button', {type: 'button', onclick: function () { send('addIndexFill.ajax', 'DNA.0602', rows.filter(function (r) { return r.check.checked; }).map(function (r) { return data(r, 'AUDIT', true); })); }}, ['提交审核(勾选)']));
} else if (mode === 'AUDIT') {
    buttons.append(
        dna.el('button', {type: 'button', onclick: function () { send('auditIndex.ajax', 'DNA.0603', rows.filter(function (r) { return r.check.checked; }).map(function (r) { return data(r, 'FINISH'); })); }}, ['审核通过(勾选)']),
        dna.el('button', {type: 'button', onclick: function () { send('auditIndex.ajax', 'DNA.0603', rows.filter(function (r) { return r.check.checked; }).map(function (r) { return data(r, 'FILL'); })); }}, ['退回(勾选)']));
}
