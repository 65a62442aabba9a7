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

// Media taps: hands each kind of media element to the app (BaseWebViewStudyAidFragment).
(function () {
    function within(el, cls) {
        while (el && el !== document) {
            if (el.classList && el.classList.contains(cls)) {
                return el;
            }
            el = el.parentNode;
        }
        return null;
    }
    document.addEventListener('click', function (e) {
        if (typeof JSInterface === 'undefined') {
            return;
        }
        var t = e.target, el;
        if ((el = within(t, 'embedded_resource'))) {
            if (el.getAttribute('data-private') !== 'true') {
                JSInterface.loadStudyAid(parseInt(el.getAttribute('data-id'), 10), el.getAttribute('data-type'));
            }
        } else if ((el = within(t, 'youtube'))) {
            JSInterface.showYoutubePlayer(el.id);
        } else if ((el = within(t, 'video_upload'))) {
            JSInterface.playVideo(el.id);
        } else if ((el = within(t, 'video_embed'))) {
            JSInterface.playEmbeded(el.id);
        } else if ((el = within(t, 'pdf_media'))) {
            JSInterface.openPDF(el.id);
        } else if (t.tagName === 'IMG' && within(t, 'slide_image')) {
            var images = document.querySelectorAll('img.slide_image');
            var position = Array.prototype.indexOf.call(images, t);
            window.location.href = 'app://image_clicked?src=' + encodeURIComponent(t.src) + '&position=' + position;
        } else {
            return;
        }
        e.preventDefault();
    }, true);
})();
