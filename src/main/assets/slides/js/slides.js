// Slide page script: scales images to the page width once the page has loaded.
(function () {
    function fitImages() {
        var images = document.getElementsByClassName('slide_image');
        for (var i = 0; i < images.length; i++) {
            images[i].style.maxWidth = '100%';
        }
    }
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', fitImages);
    } else {
        fitImages();
    }
})();
