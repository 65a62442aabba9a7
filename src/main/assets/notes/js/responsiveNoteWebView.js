// Note page script: keeps images and embedded frames within the page width.
(function () {
    function fit() {
        var items = document.querySelectorAll('img, iframe, video');
        for (var i = 0; i < items.length; i++) {
            items[i].style.maxWidth = '100%';
        }
    }
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', fit);
    } else {
        fit();
    }
})();
