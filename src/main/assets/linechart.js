// Draws the history line chart for chartline.html and test2.html: title and range on top, one coloured
// line per series, values on the left, times below.
var COLORS = ['#1E6FD9', '#E53935', '#43A047', '#FB8C00', '#8E24AA', '#00ACC1'];

function pad(n) { return (n < 10 ? '0' : '') + n; }

function label(t) {
    var d = new Date(t);
    return pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' + pad(d.getHours()) + ':' + pad(d.getMinutes());
}

function draw(canvas, title, range, json) {
    var series = JSON.parse(json).toJsUpdateBeans || [];
    var g = canvas.getContext('2d'), w = canvas.width, h = canvas.height;
    var left = 56, right = w - 16, top = 64, bottom = h - 36;
    g.fillStyle = '#FFFFFF';
    g.fillRect(0, 0, w, h);
    g.fillStyle = '#222222';
    g.textAlign = 'center';
    g.font = 'bold 16px sans-serif';
    g.fillText(title, w / 2, 20);
    g.font = '12px sans-serif';
    g.fillText(range, w / 2, 38);
    var x0 = Infinity, x1 = -Infinity, y0 = Infinity, y1 = -Infinity, lx = left;
    series.forEach(function (s, i) {
        (s.data || []).forEach(function (p) {
            x0 = Math.min(x0, p[0]); x1 = Math.max(x1, p[0]);
            y0 = Math.min(y0, p[1]); y1 = Math.max(y1, p[1]);
        });
        g.fillStyle = COLORS[i % COLORS.length];
        g.fillRect(lx, 48, 14, 8);
        g.textAlign = 'left';
        g.fillText(s.name, lx + 18, 57);
        lx += 30 + g.measureText(s.name).width;
    });
    if (x0 > x1) {
        g.fillStyle = '#9E9E9E';
        g.textAlign = 'center';
        g.fillText('暂无数据', w / 2, h / 2);
        return;
    }
    if (x0 == x1) { x0 -= 1; x1 += 1; }
    if (y0 == y1) { y0 -= 1; y1 += 1; }
    var sx = function (x) { return left + (x - x0) / (x1 - x0) * (right - left); };
    var sy = function (y) { return bottom - (y - y0) / (y1 - y0) * (bottom - top); };
    g.strokeStyle = '#DDDDDD';
    g.fillStyle = '#666666';
    g.lineWidth = 1;
    for (var k = 0; k <= 4; k++) {
        var y = y0 + (y1 - y0) * k / 4, x = x0 + (x1 - x0) * k / 4;
        g.beginPath(); g.moveTo(left, sy(y)); g.lineTo(right, sy(y)); g.stroke();
        g.textAlign = 'right';
        g.fillText(+y.toFixed(2), left - 4, sy(y) + 4);
        g.textAlign = k == 0 ? 'left' : k == 4 ? 'right' : 'center';
        g.fillText(label(x), sx(x), bottom + 18);
    }
    g.lineWidth = 2;
    series.forEach(function (s, i) {
        g.strokeStyle = COLORS[i % COLORS.length];
        g.beginPath();
        (s.data || []).forEach(function (p, j) {
            if (j == 0) g.moveTo(sx(p[0]), sy(p[1])); else g.lineTo(sx(p[0]), sy(p[1]));
        });
        g.stroke();
    });
}
