/* Paging.js
	The library's paging bar (com.ixvito.base.zk.zul.Paging): the stock bar plus a choice of the
	page size, sent to the server as onPageSize, and its children (the button bar of a listbox),
	drawn at the end of the bar. The bar of a listbox that doesn't page shows only its children.
*/
pcc.base.zul.Paging = zk.$extends(zul.mesh.Paging, {
	setPageSize: function (v) {
		this.$supers('setPageSize', arguments);
		var n = this.$n('size');
		if (n && n.value != v)
			this.rerender();
	},
	redraw: function (out) {
		var p = this.parent;
		if (p && p.$instanceof(zul.mesh.MeshWidget) && p.getMold() != 'paging') {
			//the bar of a list that doesn't page holds only its children
			out.push('<div', this.domAttrs_(), '><span id="', this.uuid, '-cave">');
			for (var w = this.firstChild; w; w = w.nextSibling)
				w.redraw(out);
			out.push('</span></div>');
			return;
		}
		var html = [];
		this.$supers('redraw', [html]);
		html = html.join('');
		var tail = [], sizes = pcc.base.zul.Paging.pageSizes.concat(), pgsz = this._pageSize;
		if (sizes.indexOf(pgsz) < 0) {
			sizes.push(pgsz);
			sizes.sort(function (a, b) {return a - b;});
		}
		tail.push('<select id="', this.uuid, '-size" class="', this.getZclass(), '-size">');
		for (var j = 0; j < sizes.length; j++)
			tail.push('<option value="', sizes[j], '"', sizes[j] == pgsz ? ' selected="selected"' : '',
				'>', sizes[j], '</option>');
		tail.push('</select><span id="', this.uuid, '-cave">');
		for (var w = this.firstChild; w; w = w.nextSibling)
			w.redraw(tail);
		tail.push('</span>');

		var k = html.lastIndexOf('</tr></tbody></table>');
		out.push(k >= 0 ?
			html.substring(0, k) + '<td>' + tail.join('') + '</td>' + html.substring(k) :
			html.substring(0, html.length - 6) + tail.join('') + '</div>');
	},
	bind_: function () {
		this.$supers(pcc.base.zul.Paging, 'bind_', arguments);
		var n = this.$n('size');
		if (n)
			this.domListen_(n, 'onChange', '_doPageSize');
	},
	unbind_: function () {
		var n = this.$n('size');
		if (n)
			this.domUnlisten_(n, 'onChange', '_doPageSize');
		this.$supers(pcc.base.zul.Paging, 'unbind_', arguments);
	},
	_doPageSize: function () {
		this.fire('onPageSize', zk.parseInt(this.$n('size').value), {toServer: true});
	}
}, {
	/** The page sizes offered, besides the current one */
	pageSizes: [10, 20, 50, 100]
});
