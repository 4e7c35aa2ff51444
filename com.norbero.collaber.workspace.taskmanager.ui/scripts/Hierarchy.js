// Shows or hides the sub-tasks (element id) of a task in the hierarchy report and swaps its icon.
function toggle(img, id) {
	var children = document.getElementById(id);
	var open = children.style.display != 'none';
	children.style.display = open ? 'none' : 'block';
	img.src = open ? 'plus.gif' : 'minus.gif';
	img.alt = open ? '+' : '-';
}
