// The functions PrivacyActivity calls on the policy pages: each writes its argument into the page.
function put(cls, text) {
    var list = document.getElementsByClassName(cls);
    for (var i = 0; i < list.length; i++) { list[i].textContent = text; }
}
function setCompany(name) { put("company", name); }
function textModify(appName) { put("appname", appName); }
function setVipContent(content) { put("vipcontent", content); }
function setNotice(notice) { put("notice", notice); }
function setQQ(qq) { put("qq", qq); }
