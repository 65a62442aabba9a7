// Shrinks the text of .textfill blocks until it fits their height.
(function () {
    function fitText() {
        var blocks = document.getElementsByClassName('textfill');
        for (var i = 0; i < blocks.length; i++) {
            var block = blocks[i];
            var size = 24;
            block.style.fontSize = size + 'px';
            while (size > 8 && block.scrollHeight > block.clientHeight && block.clientHeight > 0) {
                size--;
                block.style.fontSize = size + 'px';
            }
        }
    }
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', fitText);
    } else {
        fitText();
    }
})();
