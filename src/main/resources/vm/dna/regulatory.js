// 监管表填报信息 (f=DNA.0701) 与监管表信息维护 (f=DNA.0702): 表树 (bdm 层的表, 展开为字段及其校验数), 字典查询, 校验关系查询。
var ssId = '$ssId';
var customerType = {};
#foreach($e in $customerTypeMap.entrySet())
customerType['$e.key'] = '$e.value.value';
#end
document.body.append(
    dna.el('h3', {}, ['监管表 (系统 ' + ssId + ')']),
    dna.el('div', {}, ['客户类型: ' + Object.keys(customerType).map(function (k) { return k + ' ' + customerType[k]; }).join(', ')]),
    dna.el('div', {id: 'tree', style: 'float:left;width:40%'}),
    dna.el('div', {style: 'float:left;width:58%'}, [dna.el('div', {id: 'detail'}), dna.el('div', {id: 'dict'}), dna.el('div', {id: 'relation'})]));

dna.tree('tree', function (node, cb) {
    dna.post('getTableTree.ajax', {node: node ? node.id : 'root', ssId: ssId}, function (r) {
        cb(r.map(function (n) { n.text = n.name + ' ' + (n.cnName || '') + (n.leaf ? ' [校验 ' + n.checkRelation + ']' : ''); return n; }));
    });
}, show);

function show(n) {
    dna.table('detail', [n], n.leaf
        ? [['name', '字段'], ['cnName', '中文名'], ['fieldType', '类型'], ['maxLength', '长度'], ['fieldIsNull', '可空'], ['dictItem', '字典'],
            ['tableFrom', '供数表'], ['fieldFrom', '供数字段'], ['fillMsg', '填报提示'], ['checkRelation', '校验数']]
        : [['name', '表'], ['cnName', '中文名'], ['version', '版本'], ['itUser', 'IT'], ['busUser', '业务']]);
    document.getElementById('dict').innerHTML = '';
    document.getElementById('relation').innerHTML = '';
    if (!n.leaf) return;
    var t = n.id.split('__');
    dna.post('queryDict.ajax', {BUS_SS_ID: ssId, DICT_TYPE: n.dictItem}, function (r) {
        dna.table('dict', r.dict, [['DICT_KEY', '字典键'], ['DICT_VALUE', '字典值']]);
    });
    dna.post('queryRelation.ajax', {SS_ID: ssId, TEMPLATE_ID: t[0], COL_ID: t[1]}, function (r) {
        dna.table('relation', r.relation, [['RULE_IMP_ID', '规则实现'], ['RULE_ID', '规则'], ['RULE_DES', '规则描述']]);
    });
}
