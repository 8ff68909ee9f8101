// writes a piece of the page (the <# ... #> text of the local pages)
function dw(s) {
	document.write(s);
}
