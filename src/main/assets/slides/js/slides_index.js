// Slide index thumbnail script: no interaction, images fit the thumbnail.
(function () {
    function fitImages() {
        var images = document.getElementsByTagName('img');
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
