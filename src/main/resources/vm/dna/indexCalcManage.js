<h3>指标计算</h3>
<p>标为自动计算 (Y) 的指标组由调度程序在每期期末加偏移天数、时间后计算 (DNA-INDEXCALC 作业)。</p>
<div id="groups"></div>
<h4>组 <span id="group"></span> 的指标</h4>
<div>部门 <select id="dept"></select> 币种 <select id="curr"></select> 频度 <select id="freq"></select>
 <button type="button" onclick="indexes()">查询</button></div>
<div id="indexes"></div>
<div id="indexChildren"></div>
<script>
// 指标计算管理 (f=DNA.0704): 指标组的自动计算标志，组内指标的最后计算日期和计算异常。
var depts = $depts, currents = $currents, freqs = $freqs, group = '';

function options(id, list) {
    var s = document.getElementById(id);
    s.append.apply(s, [dna.el('option', {value: ''}, ['全部'])].concat(list.map(function (o) { return dna.el('option', {value: o[0]}, [o[1]]); })));
}
options('dept', depts.map(function (d) { return [d.departId, d.departName]; }));
options('curr', currents.map(function (c) { return [c.key, c.value]; }));
options('freq', freqs.map(function (f) { return [f.key, f.value]; }));

function groups() {
    dna.post('getDnaIndexGroup.ajax', {f: 'DNA.0601', start: 0, limit: 1000}, function (r) {
        var rows = r.groups.map(function (g) {
            return Object.assign({}, g, {action: dna.el('button', {type: 'button', onclick: function (e) {
                e.stopPropagation();
                dna.post('modDnaIndexGroup.ajax', Object.assign({f: 'DNA.0601'}, g, {autoRegFlag: g.autoRegFlag === 'Y' ? 'N' : 'Y'}),
                    function (res) { dna.msg(res.success || res.failure); groups(); });
            }}, [g.autoRegFlag === 'Y' ? '取消自动计算' : '设为自动计算'])});
        });
        dna.table('groups', rows, [['groupId', '组编号'], ['groupName', '组名称'], ['groupFreq', '频度'], ['dayOffset', '偏移天数'],
            ['timeOffset', '时间'], ['autoRegFlag', '自动计算'], ['action', '']], function (g) { group = g.groupId; indexes(); });
    });
}

function indexes() {
    document.getElementById('group').textContent = group;
    dna.post('getTreeModelById.ajax', {f: 'DNA.0201', 'f.GROUP_ID:eq': group, 'f.OWNER_DEPT:eq': document.getElementById('dept').value,
        'f.CURR_FLAG:eq': document.getElementById('curr').value, 'f.FREQ:eq': document.getElementById('freq').value}, function (r) {
        dna.table('indexes', r.dnaIndexInfo, [['indexCode', '指标编号'], ['indexName', '名称'], ['freq', '频度'], ['ownerDept', '部门'],
            ['defaultCurr', '币种'], ['lastExcuteDate', '最后计算日期'], ['exceptionInfo', '计算异常']], function (row) {
            dna.post('getTreeModelById.ajax', {f: 'DNA.0201', pId: row.indexCode}, function (c) {
                dna.table('indexChildren', c.dnaIndexInfo, [['indexCode', '指标编号'], ['indexName', '名称'], ['parentCode', '上级'],
                    ['lastExcuteDate', '最后计算日期'], ['exceptionInfo', '计算异常']]);
            });
        });
    });
}

groups();
</script>
