<h3>数据库文件管理</h3>
<table><tr>
<td valign="top" style="min-width:240px">
  <b>服务器目录</b>
  <div id="dirTree"></div>
</td>
<td valign="top">
  <h4>文件 <span id="dir"></span></h4>
  <div id="files"></div>
  <h4>执行SQL文件 <span id="file"></span></h4>
  <div id="execForm"></div>
  <pre id="content" style="border:1px solid #ccc;max-height:400px;overflow:auto"></pre>
</td></tr></table>
<script>
// 数据库文件管理: 浏览服务器目录与文件, 预览文件内容, 用数据库命令行客户端执行选中的SQL文件。
var selected = null;

function showFiles(dir) {
    document.getElementById('dir').textContent = dir;
    dna.post('getFiles.ajax', {f: 'dna.getFiles', filePath: dir}, function (files) {
        dna.table('files', files, [['fileName', '文件名'], ['filetype', '类型'], ['filePath', '路径']], function (file) {
            selected = file;
            document.getElementById('file').textContent = file.filePath;
            dna.post('getFilecontentView.ajax', {f: 'dna.view', filePath: file.filePath}, function (t) {
                document.getElementById('content').textContent = typeof t === 'object' ? JSON.stringify(t) : t;
            });
        });
    });
}

dna.tree('dirTree', function (node, cb) {
    dna.post('getFileTree.ajax', {f: 'dna.getFileTree', node: node ? node.id : 'root'}, cb);
}, function (node) { showFiles(node.id); });

dna.form('execForm', [['dbType', '数据库类型'], ['ip', '地址'], ['port', '端口'], ['database', '实例/库'],
    ['username', '用户'], ['password', '密码'], ['filename', '输出文件名']],
    {dbType: 'Oracle', ip: '127.0.0.1', port: '1521', filename: 'output'},
    [['执行', function (v) {
        if (!selected) { dna.msg('请先选择SQL文件'); return; }
        v.f = 'dna.executeSql';
        v.filePath = selected.filePath;
        dna.post('executeSql.ajax', v, function (code) { dna.msg(String(code) === '0' ? '执行完成' : '执行失败 (' + code + ')'); });
    }]]);
</script>
