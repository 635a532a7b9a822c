## 对比图脚本 (echarts): 画到 id 为 chart 的元素里 (没有则新建)。title, xAxis (横轴各值), xAxisTitle, yAxisTitle,
## series (每项 name 与 data: 各横轴值上的数值, 无值为 null), plotLine (可空: 上下限线, 各有 value, color, width, label.text)。
(function () {
    var el = document.getElementById('chart');
    if (!el) { el = document.createElement('div'); el.id = 'chart'; el.style.width = '800px'; el.style.height = '400px'; document.body.appendChild(el); }
    var old = echarts.getInstanceByDom(el);
    if (old) old.dispose();
    var lines = [#if($plotLine)#foreach($p in $plotLine){yAxis: $p.value, name: '$!p.label.text', lineStyle: {color: '$p.color', type: 'dashed', width: $p.width}}#if($foreach.hasNext),#end#end#end];
    echarts.init(el).setOption({
        title: {text: '$title'},
        tooltip: {trigger: 'axis'},
        legend: {top: 25, data: [#foreach($s in $series)'$s.name'#if($foreach.hasNext),#end#end]},
        xAxis: {type: 'category', name: '$xAxisTitle', data: [#foreach($x in $xAxis)'$x'#if($foreach.hasNext),#end#end]},
        yAxis: {type: 'value', name: '$yAxisTitle'},
        series: [#foreach($s in $series){name: '$s.name', type: 'bar', data: [#foreach($v in $s.data)#if($v)$v#{else}null#end#if($foreach.hasNext),#end#end], markLine: {symbol: 'none', label: {formatter: '{b}'}, data: lines}}#if($foreach.hasNext),#end#end]
    });
})();
