// 指标填报任务 (f=DNA.0601): 任务列表(分页、按主题/频度过滤), 下发、修改、开启/关闭填报、删除; 所选任务的指标。
var themes = $themes;
var freqs = $freqs;
var page = {start: 0, limit: 20};
document.body.append(
    dna.el('h3', {}, ['指标填报任务']),
    dna.el('div', {id: 'filter'}), dna.el('div', {id: 'list'}), dna.el('div', {id: 'pager'}),
    dna.el('h4', {}, ['下发 / 修改 / 开启关闭 / 删除 (主题、频度、数据日期为主键; 开始日期、填报标识 Y/N、下发人)']), dna.el('div', {id: 'edit'}),
    dna.el('h4', {}, ['任务的指标']), dna.el('div', {id: 'indexes'}));

// 主题以名称 (字典值) 存为 SUBJECT_ID, 与指标的 SUBJECT_TYPE 相同; 频度以代码存
function select(name, list) {
    return dna.el('select', {name: name}, [dna.el('option', {value: ''}, ['全部'])].concat(
        list.map(function (o) { return dna.el('option', {value: name === 'freqId' ? o.key : o.value}, [o.value]); })));
}
var subjectSelect = select('subjectId', themes), freqSelect = select('freqId', freqs);
document.getElementById('filter').append('主题 ', subjectSelect, ' 频度 ', freqSelect, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']));

function load() {
    dna.post('getIndexTaskList.ajax', {start: page.start, limit: page.limit, 'f.SUBJECT_ID:eq': subjectSelect.value, 'f.FREQ_ID:eq': freqSelect.value}, function (r) {
        dna.table('list', r.taskList, [['subjectId', '主题'], ['freqId', '频度'], ['dataDate', '数据日期'], ['startDate', '开始日期'], ['fillFlag', '填报标识'], ['postUser', '下发人']], edit);
        dna.pager('pager', page, r.total, load);
    });
}

function edit(row) {
    var form = dna.form('edit', [['dataDate', '数据日期'], ['startDate', '开始日期'], ['fillFlag', '填报标识'], ['postUser', '下发人']], row, [
        ['下发', function (v) { dna.post('addIndexTaskList.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['修改', function (v) { dna.post('udpateIndexTask.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['开启填报', function (v) { v.fillFlag = 'Y'; dna.post('udpateIndexTaskWidthFlag.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['关闭填报', function (v) { v.fillFlag = 'N'; dna.post('udpateIndexTaskWidthFlag.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['删除', function (v) { dna.post('delIndexTaskList.ajax', v, function (r) { dna.msg(r); load(); }); }]]);
    var s = select('subjectId', themes), q = select('freqId', freqs);
    s.value = row.subjectId || '';
    q.value = row.freqId || '';
    form.insertBefore(dna.el('label', {}, ['主题 ', s, ' 频度 ', q, ' ']), form.firstChild);
    if (row.subjectId) indexes(row);
}

function indexes(row) {
    dna.post('getIndexInfoList.ajax', {start: 0, limit: 100, 'f.SUBJECT_TYPE:eq': row.subjectId, 'f.FREQ:eq': row.freqId}, function (r) {
        dna.table('indexes', r.infoList, [['indexCode', '指标编号'], ['indexName', '指标名称'], ['freq', '频度'], ['objectInfo', '对象'], ['fillFlag', '填报']]);
    });
}

edit({fillFlag: 'Y'});
load();
