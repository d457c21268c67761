// The indoor web map (DXWebMapViewFragment, and the web SelectPoint picker): draws the camera
// area of the current floor with its markers and the user's position, runs the map's commands and
// reports taps, camera moves and the way out.
var q = page.query();
var cam = {lon: +q.lon || 0, lat: +q.lat || 0, range: +q.range || 300, floorId: q.floorId || "", heading: 0, tilt: 0};
var markers = {};
var me = null;
var picked = null;
// The route being walked (startNavigation, startSimulate): drawn from start to target; it ends
// (onNavigationFinished) when the user's position comes within 5 m of the target on its floor, or,
// simulated, when the walk along it at 4.5 km/h is over.
var navi = null;
var selecting = q.method === "openSelectPointPage" || q.view === "SelectPoint";
var canvas = document.getElementById("map");
var ctx = canvas.getContext("2d");

function metersPerPx() {
    return cam.range / (Math.min(canvas.width, canvas.height) / 2);
}

function toPx(lon, lat) {
    var m = metersPerPx();
    return {x: canvas.width / 2 + (lon - cam.lon) * 111320 * Math.cos(cam.lat * Math.PI / 180) / m,
            y: canvas.height / 2 - (lat - cam.lat) * 110540 / m};
}

function toLonLat(x, y) {
    var m = metersPerPx();
    return {lon: cam.lon + (x - canvas.width / 2) * m / (111320 * Math.cos(cam.lat * Math.PI / 180)),
            lat: cam.lat - (y - canvas.height / 2) * m / 110540};
}

function draw() {
    canvas.width = canvas.clientWidth;
    canvas.height = canvas.clientHeight;
    ctx.fillStyle = "#c6efad";
    ctx.fillRect(0, 0, canvas.width, canvas.height);
    document.getElementById("floor").textContent = cam.floorId;
    Object.keys(markers).forEach(function (id) {
        var mk = markers[id];
        if (mk.floorId && cam.floorId && mk.floorId !== cam.floorId) {
            return;
        }
        var p = toPx(mk.lon, mk.lat);
        ctx.fillStyle = mk.highlight === "true" ? "#e03030" : "#3060e0";
        ctx.beginPath();
        ctx.arc(p.x, p.y, 8, 0, 2 * Math.PI);
        ctx.fill();
        ctx.fillStyle = "#000";
        ctx.fillText(mk.text, p.x + 10, p.y + 4);
    });
    if (navi) {
        var a = toPx(navi.startLon, navi.startLat), b = toPx(navi.lon, navi.lat);
        ctx.strokeStyle = "#2080f0";
        ctx.lineWidth = 5;
        ctx.beginPath();
        ctx.moveTo(a.x, a.y);
        ctx.lineTo(b.x, b.y);
        ctx.stroke();
    }
    [me, picked].forEach(function (pt, i) {
        if (pt) {
            var p = toPx(pt.lon, pt.lat);
            ctx.fillStyle = i === 0 ? "#10a010" : "#e09000";
            ctx.beginPath();
            ctx.arc(p.x, p.y, 6, 0, 2 * Math.PI);
            ctx.fill();
        }
    });
}

function cameraChanged() {
    draw();
    page.post("onCameraChangeFinish", {lon: cam.lon, lat: cam.lat, heading: cam.heading, tilt: cam.tilt,
        range: cam.range, floorId: cam.floorId});
}

function lookAt(cmd) {
    if (cmd.lon !== undefined) {
        cam.lon = +cmd.lon;
        cam.lat = +cmd.lat;
    }
    if (cmd.range !== undefined) {
        cam.range = +cmd.range;
    } else if (cmd.level !== undefined && +cmd.level > 0) {
        cam.range = 40000000 / Math.pow(2, +cmd.level);
    }
    if (cmd.floorId) {
        cam.floorId = cmd.floorId;
    }
    cameraChanged();
}

function metres(a, b) {
    return Math.sqrt(Math.pow((a.lon - b.lon) * 111320 * Math.cos(b.lat * Math.PI / 180), 2)
        + Math.pow((a.lat - b.lat) * 110540, 2));
}

function located(p) {
    me = {lon: +p.lon, lat: +p.lat, floorId: p.floorId};
    draw();
    if (navi && !navi.simulate && me.floorId === navi.floorId && metres(me, navi) <= 5) {
        navi = null;
        page.post("onNavigationFinished", {});
    }
}

function startRoute(cmd) {
    navi = {startLon: +cmd.startLon, startLat: +cmd.startLat, lon: +cmd.targetLon, lat: +cmd.targetLat,
        floorId: cmd.targetFloorId, simulate: cmd.method === "startSimulate"};
    lookAt({lon: cmd.startLon, lat: cmd.startLat, floorId: cmd.startFloorId});
    page.post("routeReviced", {});
    if (navi.simulate) {
        var route = navi, start = {lon: route.startLon, lat: route.startLat}, t = 0;
        var steps = Math.max(1, Math.round(metres(start, route) / 1.25));
        var timer = setInterval(function () {
            if (navi !== route) {
                clearInterval(timer);
                return;
            }
            t++;
            me = {lon: start.lon + (route.lon - start.lon) * t / steps, lat: start.lat + (route.lat - start.lat) * t / steps,
                floorId: t < steps ? cmd.startFloorId : route.floorId};
            lookAt(me);
            if (t >= steps) {
                clearInterval(timer);
                navi = null;
                page.post("onNavigationFinished", {});
            }
        }, 1000);
    }
}

function markerList(cmd) {
    return cmd.commandList ? JSON.parse(cmd.commandList) : [JSON.parse(cmd.command)];
}

function run(cmd) {
    switch (cmd.method) {
    case "initPage":
    case "toIndoorMap":
    case "gotoLookat":
    case "flyToLookat":
        lookAt(cmd);
        break;
    case "flyToBoundary":
        cam.lon = (+cmd.minLon + +cmd.maxLon) / 2;
        cam.lat = (+cmd.minLat + +cmd.maxLat) / 2;
        cam.range = Math.max(50, (+cmd.maxLat - +cmd.minLat) * 110540);
        if (cmd.floorId) {
            cam.floorId = cmd.floorId;
        }
        cameraChanged();
        break;
    case "setLocationResult":
        located(cmd);
        if (+cmd.userTrackingMode > 0) {
            lookAt({lon: cmd.lon, lat: cmd.lat, floorId: cmd.floorId});
        }
        break;
    case "startNavigation":
    case "startSimulate":
        startRoute(cmd);
        break;
    case "zoomIn":
        cam.range = Math.max(10, cam.range / 2);
        cameraChanged();
        break;
    case "zoomOut":
        cam.range = cam.range * 2;
        cameraChanged();
        break;
    case "createMarkers":
        markerList(cmd).forEach(function (mk) { markers[mk.id] = mk; });
        draw();
        break;
    case "removeMarker":
        markerList(cmd).forEach(function (mk) { delete markers[mk.id]; });
        draw();
        break;
    case "highlightMarker":
        Object.keys(markers).forEach(function (id) { markers[id].highlight = "false"; });
        markerList(cmd).forEach(function (mk) {
            if (markers[mk.id]) {
                markers[mk.id].highlight = "true";
            }
        });
        draw();
        break;
    case "clearAllMarker":
        markers = {};
        draw();
        break;
    case "goBack":
        page.invokeCallback("goBackCallback", {});
        break;
    }
}

canvas.addEventListener("click", function (e) {
    var hit = null;
    Object.keys(markers).forEach(function (id) {
        var p = toPx(markers[id].lon, markers[id].lat);
        if (Math.abs(p.x - e.offsetX) < 16 && Math.abs(p.y - e.offsetY) < 16) {
            hit = id;
        }
    });
    if (hit) {
        page.post("onMarkerClick", {markerId: hit});
    } else if (selecting) {
        picked = toLonLat(e.offsetX, e.offsetY);
        document.getElementById("ok").style.display = "block";
        draw();
    } else {
        page.post("onScreenTouched", {});
    }
});

var drag = null;
canvas.addEventListener("touchstart", function (e) {
    drag = {x: e.touches[0].clientX, y: e.touches[0].clientY, lon: cam.lon, lat: cam.lat};
});
canvas.addEventListener("touchmove", function (e) {
    var m = metersPerPx();
    cam.lon = drag.lon - (e.touches[0].clientX - drag.x) * m / (111320 * Math.cos(cam.lat * Math.PI / 180));
    cam.lat = drag.lat + (e.touches[0].clientY - drag.y) * m / 110540;
    draw();
});
canvas.addEventListener("touchend", function () {
    if (drag && (drag.lon !== cam.lon || drag.lat !== cam.lat)) {
        cameraChanged();
    }
    drag = null;
});

document.getElementById("out").addEventListener("click", function () {
    page.post("toOutdoorMap", {});
});

document.getElementById("ok").addEventListener("click", function () {
    page.invokeCallback("selectPointCallback", {retVal: "OK", lon: picked.lon, lat: picked.lat,
        floorId: cam.floorId, bdid: q.bdid, name: "地图上的点", address: cam.floorId,
        arealType: "indoor", pointType: q.pointType || ""});
});

window.addEventListener("resize", draw);
page.listen(run);
page.queue(run);
draw();
page.post("mapInitFinished", {});
page.post("pageInitFinished", {});
