<h3>数据查询 (版本 $!versionId)</h3>
<div>表 <select id="dq-table"></select></div>
<h4>表信息</h4><div id="dm-table"></div>
<h4>字段</h4><div id="dm-field"></div>
<script>
$dataModelTable
$dataModelField
// 数据查询 (f=DNA.0301): 登录版本中 (可按 tableLayer 限定逻辑层) 的表, 选中后显示表信息与字段。
var dqTables = [#foreach($d in $tableData){key: '$!d.key', value: '$!d.value'},#end];
var dqSelect = dna.options(document.getElementById('dq-table'), dqTables, '');
dqSelect.onchange = function () {
    if (!dqSelect.value) return;
    dna.post('getTableInfo.ajax', {tableName: dqSelect.value, versionId: '$!versionId'}, function (row) { dmTable.show('dm-table', row); });
    dmField.load('dm-field', dqSelect.value, '$!versionId');
};
</script>
