/*
 * Stand-in replacement for wz_tooltip.js, written for this project. It is not the published
 * script: it gives only what the chord chart previews call. Each chord there is written as
 *
 *   <span class="chord" onmouseover="Tip(html, ABOVE, true, TITLE, title, OFFSETY, 20,
 *       CENTERMOUSE, true, BORDERCOLOR, '#000000', FONTCOLOR, '#000000')">G</span>
 *
 * Tip shows the html in a box by the mouse: under a title bar when TITLE is given, above the
 * mouse when ABOVE is true (below it otherwise, or when there is no room above), OFFSETY pixels
 * away, and centred on the mouse when CENTERMOUSE is true. The markup has no onmouseout, so the
 * box hides itself when the mouse leaves the element that called Tip.
 */

var ABOVE = "ABOVE";
var TITLE = "TITLE";
var OFFSETY = "OFFSETY";
var CENTERMOUSE = "CENTERMOUSE";
var BORDERCOLOR = "BORDERCOLOR";
var FONTCOLOR = "FONTCOLOR";

var tt_box = null;     // the one tooltip box, made on the first Tip
var tt_owner = null;   // the element the box is shown for

/* Tip(html, name, value, name, value, ...) */
function Tip(html) {
	var e = window.event;
	var opts = { ABOVE: false, TITLE: "", OFFSETY: 0, CENTERMOUSE: false,
			BORDERCOLOR: "#000000", FONTCOLOR: "#000000" };
	for (var i = 1; i + 1 < arguments.length; i += 2) {
		opts[arguments[i]] = arguments[i + 1];
	}

	if (tt_box == null) {
		tt_box = document.createElement("div");
		tt_box.style.position = "absolute";
		tt_box.style.zIndex = "1000";
		tt_box.style.background = "#ffffff";
		document.body.appendChild(tt_box);
	}
	tt_box.style.border = "1px solid " + opts.BORDERCOLOR;
	tt_box.innerHTML = "";
	if (opts.TITLE != "") {
		var title = document.createElement("div");
		title.style.background = opts.BORDERCOLOR;
		title.style.color = "#ffffff";
		title.style.fontWeight = "bold";
		title.style.padding = "1px 4px";
		title.innerHTML = opts.TITLE;
		tt_box.appendChild(title);
	}
	var body = document.createElement("div");
	body.style.color = opts.FONTCOLOR;
	body.style.padding = "3px";
	body.innerHTML = html;
	tt_box.appendChild(body);

	// Measured at the page's left edge, so the floated diagrams are not squeezed.
	tt_box.style.visibility = "hidden";
	tt_box.style.display = "block";
	tt_box.style.left = "0px";
	tt_box.style.top = "0px";
	var width = tt_box.offsetWidth;
	var height = tt_box.offsetHeight;

	var x = e.pageX;
	var y = e.pageY;
	var left = opts.CENTERMOUSE ? x - Math.round(width / 2) : x;
	var top = y + opts.OFFSETY;
	if (opts.ABOVE && y - opts.OFFSETY - height >= window.pageYOffset) {
		top = y - opts.OFFSETY - height;
	}
	tt_box.style.left = Math.max(left, window.pageXOffset) + "px";
	tt_box.style.top = top + "px";
	tt_box.style.visibility = "visible";

	var owner = e.currentTarget || e.srcElement;
	if (tt_owner != owner) {
		tt_owner = owner;
		owner.addEventListener("mouseout", tt_hide, false);
	}
}

function tt_hide(e) {
	// Moving onto something inside the element is not leaving it.
	if (e.relatedTarget && this.contains(e.relatedTarget)) {
		return;
	}
	this.removeEventListener("mouseout", tt_hide, false);
	tt_owner = null;
	tt_box.style.display = "none";
}
