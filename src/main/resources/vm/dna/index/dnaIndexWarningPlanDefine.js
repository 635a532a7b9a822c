// 预警定义 (indexWaringDefine.do / indexWaringDefineView.do 返回的脚本): 画到 id 为 define 的元素里。
// 每行一个预警条件: 阈值 (YUZHI: 指标、上下限、对象范围) 或公式 (CALC: 公式, 如 $IDX1>100, 值为真即预警);
// 多指标方案的对象同时满足所有行才预警。保存定义与接收消息的角色 (连同方案的其他字段); 按数据日期执行预警 (test.ajax)。
(function () {
    var box = document.getElementById('define') || document.body.appendChild(dna.el('div', {id: 'define'}));
    var planId = '$!planId', objectInfo = '$!objectInfo', calcType = '$calcType';
    var stored = #if($warningPlanList)$warningPlanList#{else}[]#{end};
    var content = Array.isArray(stored) ? {multiIndexObjectRange: 'ALL', datas: stored} : stored;
    var tree = $treeModel;
    var roles = #if($roles)$roles#{else}[]#{end};
    var rows = dna.el('tbody', {}, []);

    function input(value, size) { return dna.el('input', {value: value === undefined || value === null ? '' : value, size: size || 10}); }

    function objectPicker(target, params) {
        var list = dna.el('select', {multiple: 'multiple', size: 4, onchange: function () {
            var ids = Array.prototype.filter.call(list.options, function (o) { return o.selected; }).map(function (o) { return o.value; });
            target.value = ids.length ? ids.join(',') : 'ALL';
        }}, []);
        dna.post('getObjectRange.ajax', params, function (objs) {
            (objs || []).forEach(function (o) { list.append(dna.el('option', {value: o.ID}, [o.ID + ' ' + (o.NAME || '')])); });
        });
        target.after(list);
    }

    function addRow(d) {
        var type = dna.el('select', {}, [dna.el('option', {value: 'YUZHI'}, ['阈值']), dna.el('option', {value: 'CALC'}, ['公式'])]);
        type.value = d.indexCalcType || 'YUZHI';
        var index = input(d.indexId, 24), lower = input(d.lowerLimit), upper = input(d.upperLimit), range = input(d.objectRange || 'ALL', 16);
        var tr = dna.el('tr', {}, [dna.el('td', {}, [type]), dna.el('td', {}, [index]), dna.el('td', {}, [lower]), dna.el('td', {}, [upper]),
            dna.el('td', {}, [range, dna.el('button', {type: 'button', onclick: function () { objectPicker(range, {indexId: index.value}); }}, ['选对象'])]),
            dna.el('td', {}, [dna.el('button', {type: 'button', onclick: function () { tr.remove(); }}, ['删除'])])]);
        tr.read = function () {
            return {indexCalcType: type.value, indexId: index.value, lowerLimit: lower.value, upperLimit: upper.value, objectRange: range.value || 'ALL'};
        };
        rows.append(tr);
    }

    var multiRange = input(content.multiIndexObjectRange || 'ALL', 20);
    var roleSelect = dna.el('select', {}, [dna.el('option', {value: ''}, ['(无)'])].concat(roles.map(function (r) {
        return dna.el('option', {value: r.ROLE_ID}, [r.ROLE_ID + ' ' + (r.ROLE_NAME || '')]);
    })));
    roleSelect.value = box.role = '$!receiveMsgRole';
    var dataDate = input('', 10);

    function save() {
        if (!planId) return dna.msg('请先选择方案');
        var c = {multiIndexObjectRange: multiRange.value || 'ALL', datas: Array.prototype.map.call(rows.children, function (tr) { return tr.read(); })};
        dna.post('addContentWarningPlan.ajax', {planId: planId, content: JSON.stringify(c)}, function (r) {
            dna.msg(r);
            if (r.success) dna.post('updateWarningPlan.ajax', {planId: planId, planName: '$!planName', usersType: '$!usersType', calcType: calcType,
                objectInfo: objectInfo, receiveWarnMsgRole: roleSelect.value}, dna.msg);
        });
    }

    function run() {
        if (!planId || !dataDate.value) return dna.msg('请先选择方案并输入数据日期');
        dna.post('test.ajax', {planId: planId, dataDate: dataDate.value}, function () {
            dna.post('getWarningDataViewList.ajax', {f: 'DNA.0607', start: 0, limit: 100, 'f.PLAN_ID:eq': planId, 'f.DATA_DATE:eq': dataDate.value}, function (r) {
                dna.msg('预警已执行, 共 ' + r.total + ' 条预警');
                dna.table(result, r.list, [['objectId', '对象'], ['indexId', '指标'], ['dataDate', '数据日期'], ['warningInfo', '预警信息']]);
            });
        });
    }

    var indexTree = dna.el('div', {}, []), result = dna.el('div', {}, []);
    box.innerHTML = '';
    box.append(dna.el('h4', {}, ['预警定义 ' + planId + ' (' + (calcType === 'MULTIINDEX' ? '多指标' : '单指标') + ')']),
        dna.el('table', {}, [dna.el('tr', {}, [dna.el('td', {valign: 'top'}, ['点指标加一行', indexTree]), dna.el('td', {valign: 'top'}, [
            dna.el('table', {border: 1}, [dna.el('thead', {}, [dna.el('tr', {}, ['方式', '指标号 / 公式', '下限', '上限', '对象范围', ''].map(function (t) { return dna.el('th', {}, [t]); }))]), rows]),
            dna.el('button', {type: 'button', onclick: function () { addRow({indexCalcType: 'CALC'}); }}, ['加公式行']),
            dna.el('div', {style: calcType === 'MULTIINDEX' ? '' : 'display:none'}, ['多指标对象范围 ', multiRange,
                dna.el('button', {type: 'button', onclick: function () { objectPicker(multiRange, {objectInfo: objectInfo}); }}, ['选对象'])]),
            dna.el('div', {}, ['接收预警消息的角色 ', roleSelect]),
            dna.el('button', {type: 'button', onclick: save}, ['保存定义']),
            dna.el('div', {}, ['数据日期 ', dataDate, dna.el('button', {type: 'button', onclick: run}, ['执行预警'])]),
            result])])]));
    dna.tree(indexTree, function (node, cb) { cb(node ? node.children : tree); }, function (node) {
        if (node.iconCls || node.children.length === 0) addRow({indexId: node.id, indexCalcType: 'YUZHI'});
    });
    (content.datas || []).forEach(addRow);
})();
