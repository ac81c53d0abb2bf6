// 页面共用：把表单或参数 POST 到返回 JSON 或 "1"/"0" 的接口，回调拿到返回的文本
function menuPost(url, data, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	xhr.onload = function () { done(xhr.responseText); };
	xhr.send(new URLSearchParams(data instanceof HTMLFormElement ? new FormData(data) : data).toString());
}
