// 数据统计 (f=DNA.9527): 表与字段数, 供数能力, 字典项, 字段类型, 业务用户 (echarts)。
var counts = {tableCount: '$tableCount', fieldCount: '$fieldCount', handWorkFieldCount: '$handWorkFieldCount', fieldIsNullCount: '$fieldIsNullCount'};
var supplyAbilitys = [#foreach($d in $fieldSupplyAbilitys.datas){name: '$!js.javaScriptEscape($d.name)', value: $d.value},#end];
var dictFields = [#foreach($d in $dictFields){name: '$!js.javaScriptEscape($d.name)', value: $d.value},#end];
var fieldTypes = [#foreach($d in $fieldTypes.datas){name: '$!js.javaScriptEscape($d.name)', value: $d.value},#end];
var busUsers = [#foreach($d in $fieldBusUsers.datas){name: '$!js.javaScriptEscape($d.name)', value: $d.value},#end];

var box = dna.el('div', {'class': 'stat-counts', id: 'counts'}, [
    dna.el('span', {}, ['表数量: ' + counts.tableCount]),
    dna.el('span', {}, ['字段数量: ' + counts.fieldCount]),
    dna.el('span', {}, ['手工字段: ' + counts.handWorkFieldCount]),
    dna.el('span', {}, ['非空字段: ' + counts.fieldIsNullCount])]);
document.body.append(dna.el('h3', {}, ['数据统计']), box);

function chart(title, datas, pie) {
    var el = dna.el('div', {'class': 'stat-chart'}, []);
    document.body.append(el);
    var option = pie
        ? {title: {text: title}, tooltip: {trigger: 'item'}, series: [{type: 'pie', radius: '60%', data: datas}]}
        : {title: {text: title}, tooltip: {}, xAxis: {type: 'category', data: datas.map(function (d) { return d.name; })},
            yAxis: {type: 'value'}, series: [{type: 'bar', data: datas.map(function (d) { return d.value; })}]};
    echarts.init(el).setOption(option);
}

chart('供数能力', supplyAbilitys, true);
chart('字典项', dictFields, true);
chart('字段类型', fieldTypes, false);
chart('业务用户', busUsers, false);
