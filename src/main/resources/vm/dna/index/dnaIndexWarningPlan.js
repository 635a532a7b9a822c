<h3>指标预警方案</h3>
<table><tr><td valign="top" id="planTree"></td><td valign="top">
<div id="planForm"></div>
<div id="define"></div>
</td></tr></table>
<script>
// 指标预警方案 (f=DNA.0605): 方案树 (个人/部门/全行); 新增、修改、删除方案; 点方案打开其预警定义 (indexWaringDefine.do 的脚本); 未选方案时为全部指标树 (indexWaringDefineView.do)。
var objectInfos = $objectInfos;
var usersTypes = [['SELF', '个人'], ['DEPT', '部门'], ['PUB', '全行']];
var calcTypes = [['SINGLEINDEX', '单指标'], ['MULTIINDEX', '多指标']];

function select(name, options) {
    return dna.el('select', {name: name}, options.map(function (o) { return dna.el('option', {value: o[0]}, [o[1]]); }));
}

var form = dna.el('form', {onsubmit: function (e) { e.preventDefault(); }});
form.append(
    dna.el('label', {}, ['方案号 ', dna.el('input', {name: 'planId', size: 12})]), ' ',
    dna.el('label', {}, ['方案名称 ', dna.el('input', {name: 'planName'})]), ' ',
    dna.el('label', {}, ['范围 ', select('usersType', usersTypes)]), ' ',
    dna.el('label', {}, ['类型 ', select('calcType', calcTypes)]), ' ',
    dna.el('label', {}, ['对象类型 ', select('objectInfo', objectInfos.map(function (o) { return [o.key, o.key]; }))]), ' ',
    dna.el('button', {type: 'button', onclick: add}, ['新增']),
    dna.el('button', {type: 'button', onclick: update}, ['修改']),
    dna.el('button', {type: 'button', onclick: function () { if (confirm('删除方案?')) dna.post('deleteWarningPlan.ajax', {planId: form.planId.value}, done); }}, ['删除']),
    dna.el('button', {type: 'button', onclick: function () { define(dna.values(form)); }}, ['预警定义']));
document.getElementById('planForm').append(form);

function done(r) { dna.msg(r); loadTree(); }

function add() {
    var v = dna.values(form);
    if (!v.planId) return dna.msg('请输入方案号');
    dna.post('isExistWarningPlan.ajax', {'f.PLAN_ID:eq': v.planId}, function (n) {
        if (n > 0) return dna.msg('方案号已存在: ' + v.planId);
        dna.post('addContentWarningPlan.ajax', v, done);
    });
}

// 修改: 先按表单的方案号打开其预警定义, 取出已存的接收角色一并保存 (整行写入), 再以新值重开预警定义。
function update() {
    var v = dna.values(form);
    define(v).then(function () {
        v.receiveWarnMsgRole = document.getElementById('define').role;
        dna.post('updateWarningPlan.ajax', v, function (r) { done(r); define(v); });
    });
}

function define(plan) {
    var p = {planId: plan.planId, planName: plan.planName, usersType: plan.usersType, objectInfo: plan.objectInfo,
        id: plan.calcType === 'MULTIINDEX' ? 'multiIndexModel' : 'singleIndexModel'};
    return fetch((plan.planId ? 'indexWaringDefine.do?' : 'indexWaringDefineView.do?') + dna.query(p).toString()).then(function (r) { return r.text(); })
        .then(function (script) { new Function(script)(); });
}

function loadTree() {
    dna.post('getIndexTreeModel.ajax', {}, function (roots) {
        roots.forEach(function (root) {
            root.group = true;
            root.children.forEach(function (p) { p.usersType = root.id; });
        });
        dna.tree('planTree', function (node, cb) { cb(node ? node.children : roots); }, function (node) {
            if (node.group) return;
            var plan = {planId: node.id, planName: node.text, usersType: node.usersType, objectInfo: node.other,
                calcType: node.iconCls === 'zb_button' ? 'SINGLEINDEX' : 'MULTIINDEX'};
            for (var k in plan) form[k].value = plan[k] || '';
            define(plan);
        });
    });
}
loadTree();
</script>
