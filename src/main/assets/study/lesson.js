// Lesson page script. Through the "Lesson" object that CustomWebView.loadContent adds, it restores
// and saves the reader's highlights (a tapped paragraph toggles its highlight; the state is the
// list of highlighted paragraph numbers) and opens a figure link's figure.
(function () {
    var paragraphs = document.querySelectorAll('#content p');
    var saved = window.Lesson ? Lesson.getHighlightState() : null;
    (saved ? saved.split(',') : []).forEach(function (index) {
        if (paragraphs[index]) paragraphs[index].classList.add('highlight');
    });
    Array.prototype.forEach.call(paragraphs, function (paragraph) {
        paragraph.addEventListener('click', function () {
            paragraph.classList.toggle('highlight');
            var state = [];
            Array.prototype.forEach.call(paragraphs, function (p, index) {
                if (p.classList.contains('highlight')) state.push(index);
            });
            if (window.Lesson) Lesson.saveHighlightState(state.join(','));
        });
    });
    Array.prototype.forEach.call(document.querySelectorAll('a.figure'), function (link) {
        link.addEventListener('click', function (event) {
            event.preventDefault();
            event.stopPropagation();
            if (window.Lesson) Lesson.openFigure(link.getAttribute('data-figure'));
        });
    });
})();
