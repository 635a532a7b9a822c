<h3>字典映射设置</h3>
<div id="filter"></div>
<div id="list"></div>
<div id="pager"></div>
<h4>映射 (点上面的一行)</h4>
<div id="mapHead"></div>
<div id="mapping"></div>
<h4>Excel</h4>
<button type="button" onclick="dna.download('exportExcel.ajax', {f: 'DNA.0104.exportExcel'})">导出</button>
<form id="importForm" onsubmit="return false">导入 <input type="file" name="filePath"> <button type="button" onclick="importExcel()">导入</button></form>
<script>
// 字典映射设置 (f=DNA.0104): 业务系统字典 (dna_data_dictionary) 到总行字典 (jes_dictionary) 的映射。
var busSsId = $busSsId;
var dnaDictinaryType = $dnaDictinaryType;
var ssIds = $ssIds;
var dictionaryType = $dictionaryType;
var page = {start: 0, limit: 20};

function select(list, key, text, value) {
    var s = dna.el('select', {}, list.map(function (o) { return dna.el('option', {value: o[key] || ''}, [o[text] || o[key] || '']); }));
    if (value) s.value = value;
    return s;
}
var ssSelect = select(ssIds, 'SS_ID', 'SS_ID_NAME');
var typeSelect = select(dictionaryType, 'key', 'keyValue');
document.getElementById('filter').append('系统 ', ssSelect, ' 字典类型 ', typeSelect, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; load(); }}, ['查询']));

function load() {
    var p = {f: 'DNA.0104', start: page.start, limit: page.limit};
    if (ssSelect.value) p['f.SS_ID:eq'] = ssSelect.value;
    if (typeSelect.value) p['f.SS_DICT_TYPE:eq'] = typeSelect.value;
    dna.post('listDictMapping.ajax', p, function (r) {
        dna.table('list', r.list, [['ssId', '系统'], ['ssDictType', '字典类型'], ['busSsId', '业务系统'], ['busDictType', '业务字典类型']], edit);
        dna.pager('pager', page, r.count, load);
    });
}

function edit(row) {
    var busSel = select([{key: '', keyValue: '请选择'}].concat(busSsId), 'key', 'keyValue', row.busSsId);
    var busTypeSel = dna.el('select', {}, []);
    function types() {
        busTypeSel.innerHTML = '';
        busTypeSel.append.apply(busTypeSel, dnaDictinaryType.filter(function (t) { return !t.key || t.busSsId === busSel.value; })
            .map(function (t) { return dna.el('option', {value: t.key}, [t.keyValue]); }));
        if (row.busDictType) busTypeSel.value = row.busDictType;
    }
    busSel.onchange = types;
    types();
    var head = document.getElementById('mapHead');
    head.innerHTML = '';
    head.append('总行字典 ' + row.ssId + ' / ' + row.ssDictType + ' ← 业务系统 ', busSel, ' 业务字典类型 ', busTypeSel, ' ',
        dna.el('button', {type: 'button', onclick: function () { entries(row, busSel.value, busTypeSel.value); }}, ['加载']), ' ',
        dna.el('button', {type: 'button', onclick: function () {
            dna.post('deleteDictMapping.ajax', {f: 'DNA.0104.deleteDictMapping', busDictType: busTypeSel.value, busSsId: busSel.value}, function (n) {
                dna.msg('删除 ' + n + ' 条映射'); load();
            });
        }}, ['删除该类型的映射']));
    document.getElementById('mapping').innerHTML = '';
    if (row.busDictType) entries(row, busSel.value, busTypeSel.value);
}

// 业务字典项逐项选择对应的总行字典项并保存
function entries(row, bSsId, bType) {
    dna.post('getDictionaryByType.ajax', {f: 'DNA.0104.getDictionaryByType', ssId: row.ssId, dictType: row.ssDictType}, function (jes) {
        dna.post('getDataDictionaryByType.ajax', {f: 'DNA.0104.getDataDictionaryByType', ssId: bSsId, dictType: bType}, function (bus) {
            var rows = bus.map(function (d) {
                var s = select([{dictKey: '', dictValue: ''}].concat(jes), 'dictKey', 'dictValue', d.jesDictKey);
                return dna.el('tr', {}, [dna.el('td', {}, [d.dictKey]), dna.el('td', {}, [d.dictValue]), dna.el('td', {}, [s]),
                    dna.el('td', {}, [dna.el('button', {type: 'button', onclick: function () {
                        dna.post('addOrUpdateDictMapping.ajax', {f: 'DNA.0104.addOrUpdateDictMapping', busSsId: bSsId, busDictType: bType,
                            busDictKey: d.dictKey, busDictName: d.dictValue, ssId: row.ssId, ssDictType: row.ssDictType, ssDictKey: s.value},
                            function (r) { dna.msg(r); load(); });
                    }}, ['保存'])])]);
            });
            var el = document.getElementById('mapping');
            el.innerHTML = '';
            el.append(dna.el('table', {border: 1}, [dna.el('tr', {}, [dna.el('th', {}, ['业务字典键']), dna.el('th', {}, ['业务字典名称']),
                dna.el('th', {}, ['总行字典项']), dna.el('th', {}, [''])])].concat(rows)));
        });
    });
}

function importExcel() {
    var fd = new FormData(document.getElementById('importForm'));
    fd.append('f', 'DNA.0104.importExcel');
    dna.post('importExcel.do', fd, function (r) { dna.msg(r); load(); });
}

load();
</script>
