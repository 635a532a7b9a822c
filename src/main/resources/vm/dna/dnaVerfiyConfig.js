<h3>校验公式配置</h3>
<div id="filter"></div>
<div id="selectBar"></div>
<div id="list"></div>
<div id="pager"></div>
<h4>新增 / 修改 / 删除 (点上面的一行)</h4>
<div id="edit"></div>
<h4>运行选中的公式</h4>
<div>数据日期 <input type="date" id="runDataDate"> <button type="button" onclick="runVerify()">运行</button></div>
<h4>Excel</h4>
<button type="button" onclick="dna.download('exportDnaVerifyConfigExcel.ajax', {f: 'DNA.0512'})">导出选中的公式</button>
<form id="importForm" onsubmit="return false">导入 <input type="file" name="file"> <button type="button" onclick="importExcel()">导入</button></form>
<h4>校验日志</h4>
<div id="logFilter"></div>
<div id="logList"></div>
<div id="logPager"></div>
<h4>错误数据报告</h4>
<div id="report"></div>
<script>
// 校验公式配置 (dna_verify_config): 公式的列表、新增、修改、删除、选中; 按日期后台运行选中的公式 (运行日志见日志窗口);
// 校验日志 (dna_verify_log) 的查看、选中、删除; 公式导出导入 Excel; 错误数据报告 (east_verify.xls 模板)。
var verifyDefineData = $verifyDefineData;
var infoListData = $infoListData;
var busSsIdData = $busSsIdData;
var page = {start: 0, limit: 20}, logPage = {start: 0, limit: 20};

function select(name, list, key, text, value) {
    var s = dna.el('select', name ? {name: name} : {}, list.map(function (o) { return dna.el('option', {value: o[key] || ''}, [o[text] || o[key] || '']); }));
    if (value && !list.some(function (o) { return o[key] === value; })) s.append(dna.el('option', {value: value}, [value]));
    if (value) s.value = value;
    return s;
}
function check(checked, onchange) {
    var c = dna.el('input', {type: 'checkbox'}, []);
    c.checked = checked;
    c.onchange = function () { onchange(c.checked ? 'Y' : 'N'); };
    return c;
}
function grid(el, rows, columns, first, onClick) {
    var head = dna.el('tr', {}, [dna.el('th', {}, ['选中'])].concat(columns.map(function (c) { return dna.el('th', {}, [c[1]]); })));
    var body = rows.map(function (row) {
        var tr = dna.el('tr', {}, [dna.el('td', {}, [first(row)])].concat(columns.map(function (c) { return dna.el('td', {}, [row[c[0]]]); })));
        if (onClick) tr.querySelectorAll('td:not(:first-child)').forEach(function (td) { td.onclick = function () { onClick(row); }; });
        return tr;
    });
    el = document.getElementById(el);
    el.innerHTML = '';
    el.append(dna.el('table', {border: 1}, [head].concat(body)));
}

// ---- 公式 ----
var tableFilter = select('', infoListData, 'TABLE_NAME', 'TABLE_DESCRIPTION');
var typeFilter = select('', verifyDefineData, 'infoKey', 'infoValue');
document.getElementById('filter').append('表 ', tableFilter, ' 校验类型 ', typeFilter, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']));
document.getElementById('selectBar').append(
    dna.el('button', {type: 'button', onclick: function () { selectBy({isNew: 'Y', tableId: tableFilter.value, ruleType: typeFilter.value}); }}, ['只选中查询条件的公式']), ' ',
    dna.el('button', {type: 'button', onclick: function () { selectBy({isNew: 'N'}); }}, ['全部选中']), ' ',
    dna.el('button', {type: 'button', onclick: function () { dna.post('updateAllSelectFlag.ajax', {f: 'DNA.0510'}, load); }}, ['全部取消']));

function selectBy(p) {
    p.f = 'DNA.0506';
    dna.post('updateGjpzSelectFlag.ajax', p, function (r) { dna.msg(r); load(); });
}

function load() {
    dna.post('getDnaVerifyConfig.ajax', {f: 'DNA.0502', start: page.start, limit: page.limit,
        'f.TABLE_ID:eq': tableFilter.value, 'f.RULE_TYPE:eq': typeFilter.value}, function (r) {
        grid('list', r.verifyConfigList, [['VERIFY_ID', '公式编号'], ['TABLE_ID', '表名'], ['COLUMN_ID', '字段'], ['RULE_TYPE', '校验类型'],
            ['VERIFY_CONTENT', '校验描述'], ['COUNT_RULE', '校验sql'], ['RUNNING_FLAG', '运行标识']],
            function (row) {
                return check(row.SELECTED_FLAG === 'Y', function (flag) {
                    dna.post('updateSelectFlag.ajax', {f: 'DNA.0510', verifyId: row.VERIFY_ID, selectedFlag: flag});
                });
            }, edit);
        dna.pager('pager', page, r.total, load);
    });
}

// 公式表单: 选表后取其字段; 校验sql 可由校验类型的 sql 代码模板生成 (模板中的 {名称} 占位换成表单的值,
// 运行时的数据日期占位 YYYYMMDD / YYYY-MM-DD 保留到运行时)。
function edit(row) {
    var el = document.getElementById('edit');
    el.innerHTML = '';
    var form = dna.el('form', {onsubmit: function (e) { e.preventDefault(); }}, []);
    var column = select('columnId', [], 'fieldName', 'fieldDescription', row.COLUMN_ID);
    var table = select('tableId', infoListData, 'TABLE_NAME', 'TABLE_DESCRIPTION', row.TABLE_ID);
    table.onchange = function () {
        dna.post('getColumnByTableName.ajax', {f: 'DNA.0508', tableName: table.value}, function (r) {
            var s = select('columnId', r.fieldInfoList || [], 'fieldName', 'fieldDescription', table.value === row.TABLE_ID ? row.COLUMN_ID : '');
            column.replaceWith(s);
            column = s;
        });
    };
    var type = select('ruleType', verifyDefineData, 'infoKey', 'infoValue', row.RULE_TYPE);
    var countRule = dna.el('textarea', {name: 'countRule', rows: 4, cols: 80}, []);
    countRule.value = row.COUNT_RULE || '';
    function input(name, value) { return dna.el('input', {name: name, value: value || ''}, []); }
    form.append('业务系统 ', select('busSsId', busSsIdData, 'key', 'value', row.BUS_SS_ID), ' 表 ', table, ' 字段 ', column, ' 校验类型 ', type, dna.el('br', {}, []),
        '过滤条件 ', input('ruleFilter', row.RULE_FILTER), ' 日期字段 ', input('dateField', row.DATA_DATE), ' 日期格式 ', input('dateFormat', row.DATE_FORMAT),
        ' 校验描述 ', input('verifyContent', row.VERIFY_CONTENT), dna.el('br', {}, []), '校验sql (错误数, SELECT COUNT(*) ...) ', countRule, ' ',
        dna.el('button', {type: 'button', onclick: function () {
            var def = verifyDefineData.filter(function (d) { return d.infoKey === type.value; })[0] || {};
            var v = dna.values(form);
            countRule.value = (def.sqlTemplate || '').replace(/[$][{]([^}]*)[}]/g, function (m, k) { return v[k] === undefined ? m : v[k]; });
        }}, ['按校验类型模板生成']), dna.el('br', {}, []),
        dna.el('button', {type: 'button', onclick: function () { save('insertVerifyConfig.ajax', 'DNA.0507'); }}, ['新增']), ' ',
        dna.el('button', {type: 'button', onclick: function () { save('updateVerifyConfig.ajax', 'DNA.0509'); }}, ['修改']), ' ',
        dna.el('button', {type: 'button', onclick: function () {
            dna.post('removeDnaVerifyConfig.ajax', {f: 'DNA.0503', verifyIds: row.VERIFY_ID}, function (r) { dna.msg(r); load(); });
        }}, ['删除']));
    function save(url, f) {
        var v = dna.values(form);
        v.f = f;
        dna.post(url, v, function (r) { dna.msg(r); load(); });
    }
    el.append(form);
    if (row.TABLE_ID) table.onchange();
}

// ---- 运行: 后台运行, 返回日志id, 日志窗口显示进度 ----
function runVerify() {
    var d = document.getElementById('runDataDate').value;
    if (!d) { dna.msg('请选择数据日期'); return; }
    fetch('runVerifyCofigBySelectFlag.ajax', {method: 'POST', body: dna.query({f: 'DNA.0511', runDataDate: d})})
        .then(function (r) { return r.text(); }).then(function (logId) {
            onlineLog.onLines = function () { loadLogs(); logFilters(); };
            onlineLog.open(logId);
        });
}

function importExcel() {
    var fd = new FormData(document.getElementById('importForm'));
    fd.append('f', 'DNA.0512');
    dna.post('importDnaVerifyConfigExcel.do', fd, function (r) { dna.msg(r); load(); });
}

// ---- 日志 ----
var dateFilter = dna.el('select', {}, []), logTableFilter = dna.el('select', {}, []);
document.getElementById('logFilter').append('数据日期 ', dateFilter, ' 表 ', logTableFilter, ' ',
    dna.el('button', {type: 'button', onclick: function () { logPage.start = 0; loadLogs(); }}, ['查询']));
function logFilters() {
    function fill(s, list, key, text) {
        var v = s.value;
        s.innerHTML = '';
        s.append.apply(s, [dna.el('option', {value: ''}, ['全部'])].concat(list.map(function (o) { return dna.el('option', {value: o[key]}, [o[text]]); })));
        s.value = v;
    }
    dna.post('getDnaVerifyLogDataDate.ajax', {f: 'DNA.0504'}, function (r) { fill(dateFilter, r.dataDateStore, 'id', 'text'); });
    dna.post('getDnaVerifyLogTableId.ajax', {f: 'DNA.0504'}, function (r) { fill(logTableFilter, r.exportLogStore, 'tableId', 'tableId'); });
}
function loadLogs() {
    dna.post('getDnaVerifyLog.ajax', {f: 'DNA.0504', start: logPage.start, limit: logPage.limit,
        'f.DATA_DATE:eq': dateFilter.value, 'f.TABLE_ID:eq': logTableFilter.value}, function (r) {
        grid('logList', r.verifyLogList, [['LOG_ID', '运行时间'], ['DATA_DATE', '数据日期'], ['TABLE_ID', '表名'], ['COLUMN_ID', '字段'],
            ['RULE_TYPE', '校验类型'], ['VERIFY_CONTENT', '校验描述'], ['COUNT_OF_RECORD', '错误数'], ['END_TIME', '结束时间']],
            function (row) {
                var del = dna.el('button', {type: 'button', onclick: function () {
                    dna.post('removeDnaVerifyLog.ajax', {f: 'DNA.0505', logIds: row.LOG_ID, verifyIds: row.VERIFY_ID}, function (t) { dna.msg(t); loadLogs(); logFilters(); });
                }}, ['删除']);
                return dna.el('span', {}, [check(row.V1 === 'Y', function (flag) {
                    dna.post('updateSelectFlagdnaVerifyLog.ajax', {f: 'EAST2.6666', verifyId: row.VERIFY_ID, v1: flag, logId: row.LOG_ID});
                }), del]);
            });
        dna.pager('logPager', logPage, r.total, loadLogs);
    });
}

// ---- 错误数据报告 ----
var runTime = select('', [{k: '1', t: '最近一次运行'}, {k: '2', t: '最近两次运行'}, {k: '0', t: '全部运行'}], 'k', 't');
document.getElementById('report').append(
    dna.el('button', {type: 'button', onclick: function () {
        dna.download('dnaQueryData.do', {f: 'DNA.0513', 'f.table_name:eq': logTableFilter.value, 'f.rule_type:eq': typeFilter.value});
    }}, ['导出选中日志的错误数据 (按上面的表、校验类型)']), dna.el('br', {}, []),
    dna.el('button', {type: 'button', onclick: function () {
        if (!dateFilter.value) { dna.msg('请选择数据日期'); return; }
        dna.download('exportDnaQueryData.do', {f: 'DNA.export.0513', dataDate: dateFilter.value, tableIds: logTableFilter.value, runTime: runTime.value});
    }}, ['按数据日期导出错误数据 (表: 上面选的, 不选为全部)']), ' ', runTime);

edit({});
load();
logFilters();
loadLogs();
</script>
