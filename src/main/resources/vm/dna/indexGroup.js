<h3>指标组</h3>
<div id="filter">组名称 <input id="groupName"> <button type="button" onclick="page.start = 0; load()">查询</button></div>
<div id="list"></div>
<div id="pager"></div>
<h4>新增 / 修改 / 删除 (点上表的一行)</h4>
<div id="edit"></div>
<datalist id="dl-freq">#foreach($f in $freqs)<option value="$f.key">$f.value</option>#end</datalist>
<datalist id="dl-yn"><option value="Y">自动计算</option><option value="N">不自动计算</option></datalist>
<script>
// 指标组 (f=DNA.0601): 组的频度、期末后偏移天数和时间、自动计算标志；组内指标见下面的依赖信息。
var page = {start: 0, limit: 20};

function load() {
    var p = {f: 'DNA.0601', start: page.start, limit: page.limit, 'f.I.GROUP_NAME:like': document.getElementById('groupName').value};
    dna.post('getDnaIndexGroup.ajax', p, function (r) {
        dna.table('list', r.groups, [['groupId', '组编号'], ['groupName', '组名称'], ['groupFreq', '频度'], ['dayOffset', '偏移天数'],
            ['timeOffset', '时间'], ['autoRegFlag', '自动计算'], ['midifyUser', '修改人'], ['midifyDt', '修改时间']], edit);
        dna.pager('pager', page, r.total, load);
    });
}

function done(r) { dna.msg(typeof r === 'object' ? (r.success || r.failure) : r); load(); }

function edit(row) {
    var form = dna.form('edit', [['groupId', '组编号'], ['groupName', '组名称'], ['groupFreq', '频度'], ['dayOffset', '偏移天数'],
        ['timeOffset', '时间(HH:mm)'], ['autoRegFlag', '自动计算(Y/N)']], row, [
        ['新增', function (v) { dna.post('addDnaIndexGroup.ajax', Object.assign({f: 'DNA.0601'}, v), done); }],
        ['修改', function (v) { dna.post('modDnaIndexGroup.ajax', Object.assign({f: 'DNA.0601'}, v), done); }],
        ['删除', function (v) { dna.post('delDnaIndexGroup.ajax', {f: 'DNA.0601', groupIds: v.groupId}, done); }]]);
    form.elements.groupFreq.setAttribute('list', 'dl-freq');
    form.elements.autoRegFlag.setAttribute('list', 'dl-yn');
    if (row.groupId) dependInfo.show(row.groupId);
}

edit({});
load();
</script>
$dependInfoPanel
