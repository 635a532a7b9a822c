<h3>系统制品管理</h3>
<div id="tree" style="float:left;width:20%"></div>
<div style="float:left;width:78%">
<div id="filter"></div>
<div id="list"></div>
<div id="pager"></div>
<h4>上传文件</h4>
<div id="upload"></div>
<h4>文件信息 (点击列表行)</h4>
<div id="edit"></div>
</div>
<script>
// 系统制品 (dna_file_ex): 列表(过滤、分页)、上传、替换、修改信息、删除、下载、批量下载(zip)。
var checkBoxSsIdData = [#foreach($d in $chexkBoxSsIdData){label: '$!js.javaScriptEscape($d.boxLabel)', value: '$!js.javaScriptEscape($d.inputValue)'},#end];
var ssIdData = [#foreach($d in $ssIdData){key: '$!js.javaScriptEscape($d.key)', value: '$!js.javaScriptEscape($d.value)'},#end];
var systemTypeData = [#foreach($d in $systemTypeData){key: '$!js.javaScriptEscape($d.key)', value: '$!js.javaScriptEscape($d.value)'},#end];
var page = {start: 0, limit: 10, ssId: ''};
var F = 'DNA.0302';

function select(name, list) {
    return dna.el('select', {name: name}, list.map(function (o) { return dna.el('option', {value: o.key}, [o.value]); }));
}

// 过滤: 业务系统勾选框, 子系统 (getSystemType), 描述 (逗号分隔任一), 系统类型
var boxes = checkBoxSsIdData.map(function (o) { return dna.el('input', {type: 'checkbox', value: o.value}); });
var subSystem = dna.el('select', {}, []);
var desc = dna.el('input', {});
var sysType = select('', systemTypeData);
var filter = document.getElementById('filter');
boxes.forEach(function (b, i) { filter.append(dna.el('label', {}, [b, checkBoxSsIdData[i].label]), ' '); });
filter.append(' 子系统 ', subSystem, ' 描述 ', desc, ' 系统类型 ', sysType, ' ',
    dna.el('button', {type: 'button', onclick: function () { page.start = 0; page.ssId = ''; load(); }}, ['查询']), ' ',
    dna.el('button', {type: 'button', onclick: batchDownload}, ['批量下载']));
dna.post('getSystemType.ajax', {f: F}, function (r) {
    r.forEach(function (o) { subSystem.append(dna.el('option', {value: o.SS_ID}, [o.SS_NAME])); });
});

// 子系统树: 点击节点按该子系统过滤
dna.post('getSsIdTreeData.ajax', {f: F}, function (roots) {
    dna.tree('tree', function (node, cb) { cb(node ? node.children : roots); },
        function (node) { page.start = 0; page.ssId = node.id; load(); });
});

var rows = [];
function load() {
    var ids = boxes.filter(function (b) { return b.checked; }).map(function (b) { return b.value; });
    if (subSystem.value) ids.push(subSystem.value);
    if (page.ssId) ids = [page.ssId];
    dna.post('getFileInfoList.ajax', {f: F, start: page.start, limit: page.limit, ssId: ids.join(','),
        'f.I.file_desc:like': desc.value, 'f.I.system_type:eq': sysType.value}, function (r) {
        rows = r.datas;
        rows.forEach(function (row) {
            row.sel = dna.el('input', {type: 'checkbox', onclick: function (e) { e.stopPropagation(); }});
            row.down = dna.el('a', {href: '#', onclick: function (e) {
                e.preventDefault(); e.stopPropagation();
                dna.download('downloadSystemFile.ajax', {f: F, ssId: row.ssId, fileKey: row.fileKey});
            }}, ['下载']);
        });
        dna.table('list', rows, [['sel', '选'], ['fileName', '文件名'], ['ssIdCN', '业务系统'], ['fileDesc', '描述'], ['filePath', '路径'],
            ['fileLength', '大小'], ['systemType', '系统类型'], ['issueDate', '发布日期'], ['issueOrgan', '发布机构'],
            ['acceptOrgan', '接收机构'], ['lastModifyDate', '修改时间'], ['down', '下载']], edit);
        dna.pager('pager', page, r.total, load);
    });
}

function batchDownload() {
    var picked = rows.filter(function (row) { return row.sel.checked; })
        .map(function (row) { return {ssId: row.ssId, fileKey: row.fileKey, fileName: row.fileName}; });
    if (!picked.length) { dna.msg('请选择文件'); return; }
    // 处理方法对 datas 再做一次 URL 解码
    dna.download('bathDownload.ajax', {f: F, datas: encodeURIComponent(JSON.stringify(picked))});
}

var infoFields = [['fileDesc', '描述'], ['filePath', '路径'], ['issueDate', '发布日期'], ['issueOrgan', '发布机构'], ['acceptOrgan', '接收机构']];

// 上传: 业务系统取字典, 也可选模块子系统 (getModuleSsIds)
var upForm = dna.form('upload', infoFields, {}, [['上传', function (v, form) {
    if (!form.upload_file.files.length) return dna.msg('请选择文件');
    dna.post('uploadFile.do', new FormData(form), function (r) { dna.msg(r); load(); });
}]]);
var upSsId = select('ssId', ssIdData);
var modules = dna.el('optgroup', {label: '模块子系统'}, []);
upSsId.append(modules);
dna.post('getModuleSsIds.ajax', {f: F}, function (r) {
    r.filter(function (o) { return o.SS_ID; }).forEach(function (o) { modules.append(dna.el('option', {value: o.SS_ID}, [o.SS_ID_NAME])); });
});
upForm.prepend(dna.el('label', {}, ['业务系统 ', upSsId]), ' ', dna.el('label', {}, ['系统类型 ', select('systemType', systemTypeData)]), ' ');
upForm.insertBefore(dna.el('input', {type: 'file', name: 'upload_file'}), upForm.querySelector('button'));

// 选中行: 修改信息, 替换文件, 删除, 下载
function edit(row) {
    var form = dna.form('edit', infoFields, row, [
        ['修改信息', function (v) { v.f = F; v.fileKey = row.fileKey; v.ssId = row.ssId; dna.post('editFileInfo.ajax', v, function (r) { dna.msg(r); load(); }); }],
        ['替换文件', function (v, form) {
            var file = form.querySelector('input[type=file]').files[0];
            if (!file) return dna.msg('请选择文件');
            var data = new FormData();
            data.append('ssId', row.ssId);
            data.append('fileKey', row.fileKey);
            data.append('update_file', file);
            dna.post('updateFile.do', data, function (r) { dna.msg(r); load(); });
        }],
        ['删除', function () { dna.post('deleteFileRecord.ajax', {f: F, fileKey: row.fileKey, fileName: row.fileName}, function (r) { dna.msg(r); load(); }); }],
        ['下载', function () { dna.download('downloadSystemFile.ajax', {f: F, ssId: row.ssId, fileKey: row.fileKey}); }]]);
    var sys = select('systemType', systemTypeData);
    sys.value = row.systemType || '';
    form.prepend(dna.el('b', {}, [row.fileName + ' ']), dna.el('label', {}, ['系统类型 ', sys]), ' ');
    form.insertBefore(dna.el('input', {type: 'file'}), form.querySelector('button'));
}

load();
</script>
