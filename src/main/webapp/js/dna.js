/* The shared page script of the DNA pages: requests, tables, forms, trees, uploads, downloads. */
var dna = {
    /** The page's own f= parameter, which every handler needs. */
    f: (location.search.match(/[?&]f=([^&]*)/) || [])[1] || '',

    query: function (params) {
        var p = new URLSearchParams();
        if (dna.f && !(params && params.f)) p.append('f', decodeURIComponent(dna.f));
        for (var k in params || {}) {
            var v = params[k];
            if (v === undefined || v === null) continue;
            (Array.isArray(v) ? v : [v]).forEach(function (x) { p.append(k, x); });
        }
        return p;
    },

    /** Posts params (an object or a FormData) to url; cb gets the answer (JSON when it parses). */
    post: function (url, params, cb) {
        var body = params instanceof FormData ? params : dna.query(params);
        if (params instanceof FormData && dna.f && !params.has('f')) body.append('f', decodeURIComponent(dna.f));
        return dna.answer(fetch(url, {method: 'POST', body: body}), cb);
    },

    /** Reads a request's answer (JSON when it parses, else text) and gives it to cb. */
    answer: function (request, cb) {
        return request.then(function (r) { return r.text(); }).then(function (t) {
            var v = t;
            try { v = JSON.parse(t); } catch (e) { }
            if (cb) cb(v);
            return v;
        });
    },

    /** Opens url with params in a new request, for downloads. */
    download: function (url, params) {
        location.href = url + '?' + dna.query(params).toString();
    },

    el: function (tag, attrs, children) {
        var e = document.createElement(tag);
        for (var k in attrs || {}) {
            if (k.indexOf('on') === 0) e.addEventListener(k.substring(2), attrs[k]); else e.setAttribute(k, attrs[k]);
        }
        (children || []).forEach(function (c) { e.append(c && c.nodeType ? c : String(c === null || c === undefined ? '' : c)); });
        return e;
    },

    /** Shows a form submit's answer ({success, msg}) or any text. */
    msg: function (r) {
        var t = r && typeof r === 'object' ? ((r.success ? 'OK: ' : 'Error: ') + (r.msg || r.message || JSON.stringify(r))) : String(r);
        var box = document.getElementById('dna-msg') || document.body.appendChild(dna.el('div', {id: 'dna-msg'}));
        box.textContent = t;
        return r;
    },

    /** Renders rows (objects) in a table under el; columns: [[key, title], ...]; onClick(row). */
    table: function (el, rows, columns, onClick) {
        el = typeof el === 'string' ? document.getElementById(el) : el;
        var head = dna.el('tr', {}, columns.map(function (c) { return dna.el('th', {}, [c[1] || c[0]]); }));
        var body = (rows || []).map(function (row) {
            return dna.el('tr', onClick ? {onclick: function () { onClick(row); }} : {},
                columns.map(function (c) { return dna.el('td', {}, [row[c[0]]]); }));
        });
        el.innerHTML = '';
        el.append(dna.el('table', {border: 1}, [head].concat(body)));
    },

    /** Builds a form of named inputs (names: [[name, title], ...]) filled from values. */
    form: function (el, names, values, buttons) {
        el = typeof el === 'string' ? document.getElementById(el) : el;
        var form = dna.el('form', {onsubmit: function (e) { e.preventDefault(); }});
        names.forEach(function (n) {
            form.append(dna.el('label', {}, [n[1] || n[0], ' ', dna.el('input', {name: n[0], value: (values || {})[n[0]] || ''})]), ' ');
        });
        (buttons || []).forEach(function (b) { form.append(dna.el('button', {type: 'button', onclick: function () { b[1](dna.values(form), form); }}, [b[0]])); });
        el.innerHTML = '';
        el.append(form);
        return form;
    },

    /** The named values of a form as an object. */
    values: function (form) {
        var v = {};
        new FormData(form).forEach(function (x, k) { if (!(x instanceof File)) v[k] = x; });
        return v;
    },

    /** A tree under el; load(node, cb) gives a node's children (node null for the roots); onClick(node). */
    tree: function (el, load, onClick) {
        el = typeof el === 'string' ? document.getElementById(el) : el;
        function add(ul, node) {
            var li = dna.el('li', {}, []), open = false, sub = dna.el('ul', {}, []);
            var label = dna.el('a', {href: '#', onclick: function (e) {
                e.preventDefault();
                if (onClick) onClick(node);
                if (node.leaf === true || node.leaf === 'true') return;
                open = !open;
                sub.innerHTML = '';
                if (open) load(node, function (kids) { (kids || []).forEach(function (k) { add(sub, k); }); });
            }}, [node.text || node.name || node.id]);
            li.append(label, sub);
            ul.append(li);
        }
        var root = dna.el('ul', {}, []);
        el.innerHTML = '';
        el.append(root);
        load(null, function (kids) { (kids || []).forEach(function (k) { add(root, k); }); });
    }
};

/** Posts body as JSON (for @RequestBody handlers); params (f= and others) go in the query string. */
dna.postJson = function (url, params, body, cb) {
    return dna.answer(fetch(url + '?' + dna.query(params).toString(), {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}), cb);
};

/** Fills select with options [{key, value}] and selects value (added as an option when it is not among them). */
dna.options = function (select, list, value) {
    select.innerHTML = '';
    list.forEach(function (o) { select.append(dna.el('option', {value: o.key}, [o.value])); });
    value = value === null || value === undefined ? '' : String(value);
    if (value && !list.some(function (o) { return String(o.key) === value; })) select.append(dna.el('option', {value: value}, [value]));
    select.value = value;
    return select;
};

/** Paging buttons in el for page ({start, limit}) of total rows; load() fetches the page again. */
dna.pager = function (el, page, total, load) {
    el = typeof el === 'string' ? document.getElementById(el) : el;
    el.innerHTML = '';
    el.append('共 ' + total + ' 条 ',
        dna.el('button', {type: 'button', onclick: function () { if (page.start > 0) { page.start -= page.limit; load(); } }}, ['上一页']),
        dna.el('button', {type: 'button', onclick: function () { if (page.start + page.limit < total) { page.start += page.limit; load(); } }}, ['下一页']));
};
