#!/usr/bin/env python3
"""Android 资源构建步骤（由 pom.xml 在 generate-sources 阶段调用）。

Maven 不认识 AAR：本脚本把 target/aars 里的每个 AAR 解包（classes.jar 与 libs/*.jar 进 target/classes），
把库资源改写成 Debian aapt v1 能读的形式，由提交的 R.java 生成 public.xml 以保持其 id，
运行一次 aapt，为每个库包写 R.java，并写出 Robolectric 的 test_config.properties。
"""
import glob
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(BASE, "target")
WORK = os.path.join(TARGET, "android")
GEN = os.path.join(TARGET, "generated-sources", "android")
CLASSES = os.path.join(TARGET, "classes")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
APP_R = os.path.join(BASE, "src", "main", "java", "com", "velvono", "roadapp", "R.java")
APP_PACKAGE = "com.velvono.roadapp"
MAX_API = 29
# 提交的源码里已有这些包的 R 类，不再生成
COMMITTED_R = {"androidx.recyclerview", "com.bin.david.form", APP_PACKAGE}
# 资源覆盖顺序：依赖方在前
FIRST = ["material", "preference", "appcompat", "appcompat-resources"]


def run(cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return p.stdout


def framework_public_attrs():
    out = run(["aapt", "dump", "resources", FRAMEWORK])
    return set(re.findall(r"spec resource 0x\w+ android:attr/(\w+): flags=0x40000000", out))


def inputs_digest(aars):
    h = hashlib.sha1()
    for f in aars + [MANIFEST, APP_R, __file__]:
        h.update(f.encode())
        h.update(str(os.path.getmtime(f)).encode())
    for root, _, files in os.walk(APP_RES):
        for f in sorted(files):
            p = os.path.join(root, f)
            h.update(p.encode())
            h.update(str(os.path.getmtime(p)).encode())
    return h.hexdigest()


def unpack_classes(aar, z):
    for name in z.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            tmp = os.path.join(WORK, "jar.tmp")
            with open(tmp, "wb") as f:
                f.write(z.read(name))
            with zipfile.ZipFile(tmp) as jar:
                for e in jar.namelist():
                    if e.endswith("/") or e.startswith("META-INF/"):
                        continue
                    dest = os.path.join(CLASSES, e)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, "wb") as f:
                        f.write(jar.read(e))
            os.remove(tmp)


def api_of(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def extract_res(z, dest):
    for name in z.namelist():
        if not name.startswith("res/") or name.endswith("/"):
            continue
        folder = name.split("/")[1]
        if api_of(folder) > MAX_API:
            continue
        out = os.path.join(dest, name[4:])
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "wb") as f:
            f.write(z.read(name))


def rewrite_res(dirs, public_attrs):
    """把 AAPT2 语法改写成 aapt v1 能接受的形式。"""
    xmls = [f for d in dirs for f in glob.glob(os.path.join(d, "*", "*.xml"))]
    texts = {f: open(f, encoding="utf-8").read() for f in xmls}
    macros, styles = {}, set()
    for t in texts.values():
        for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', t, re.S):
            macros[name] = value.strip()
        styles.update(re.findall(r'<style name="([^"]+)"', t))
    styles.update(re.findall(r'<style name="([^"]+)"', open(os.path.join(APP_RES, "values", "styles.xml"),
                                                          encoding="utf-8").read())
                  if os.path.exists(os.path.join(APP_RES, "values", "styles.xml")) else [])
    foreign = lambda a: a not in public_attrs

    def fix_style(m):
        tag, name = m.group(0), m.group(1)
        if "parent=" not in tag and "." in name and name.rsplit(".", 1)[0] not in styles:
            tag = tag.replace('name="%s"' % name, 'name="%s" parent=""' % name)
        return tag

    for f, t in texts.items():
        values = os.path.basename(os.path.dirname(f)).startswith("values")
        t = re.sub(r'<macro name="[^"]+">.*?</macro>', "", t, flags=re.S)
        t = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
        t = re.sub(r'android:(\w+)="[^"]*"', lambda m: "" if foreign(m.group(1)) else m.group(0), t)
        if values:
            t = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', t)
            t = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr format="[^"]*" name="android:(\w+)"', r'<attr name="android:\1"', t)
            t = re.sub(r'<attr name="android:(\w+)" format="[^"]*"', r'<attr name="android:\1"', t)
            t = re.sub(r'<attr name="android:(\w+)"\s*/>',
                       lambda m: "" if foreign(m.group(1)) else m.group(0), t)
            t = re.sub(r'<item name="android:(\w+)"[^>]*>.*?</item>',
                       lambda m: "" if foreign(m.group(1)) else m.group(0), t, flags=re.S)
            t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            t = re.sub(r'<style name="([^"]+)"[^>]*>', fix_style, t)
        else:
            t = t.replace('"@id/', '"@+id/')
        if t != texts[f]:
            with open(f, "w", encoding="utf-8") as out:
                out.write(t)


def committed_r_fields(path):
    """{type: [(name, value)]}，读取提交的 R.java。"""
    fields, cur = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cur = m.group(1)
            fields[cur] = []
            continue
        m = re.match(r"\s*public static int (\w+) = (-?\w+);", line)
        if m and cur:
            fields[cur].append((m.group(1), int(m.group(2), 0)))
    return fields


def write_public_xml(dest):
    fields = committed_r_fields(APP_R)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for name, _ in fields.get("id", []):
        lines.append('    <item type="id" name="%s"/>' % name)
    for rtype, items in fields.items():
        for name, value in items:
            res = name.replace("_", ".") if rtype == "style" else name
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (rtype, res, value))
    lines.append("</resources>")
    os.makedirs(os.path.join(dest, "values"), exist_ok=True)
    with open(os.path.join(dest, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def parse_rtxt(text):
    """R.txt -> {(type, name): (javatype, value)}，保持顺序。"""
    out = {}
    for line in text.splitlines():
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
        if m:
            out[(m.group(2), m.group(3))] = (m.group(1), m.group(4).strip())
    return out


def write_library_r(package, symbols, final):
    by_type = {}
    for (rtype, name), (jtype, value) in symbols.items():
        jt, v = final.get((rtype, name), (jtype, None))
        if v is None:
            v = "{ }" if jtype == "int[]" else "0"
        by_type.setdefault(rtype, []).append((jtype, name, v))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype, items in by_type.items():
        lines.append("    public static final class %s {" % rtype)
        for jtype, name, v in items:
            lines.append("        public static %s %s = %s;" % (jtype, name, v))
        lines.append("    }")
    lines.append("}")
    dest = os.path.join(GEN, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    with open(dest, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main():
    aars = sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar")))
    digest = inputs_digest(aars)
    stamp = os.path.join(WORK, "stamp")
    ap = os.path.join(WORK, "resources.ap_")
    if os.path.exists(stamp) and open(stamp).read() == digest and os.path.isdir(GEN):
        write_test_config(ap)
        return
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(WORK)
    public_attrs = framework_public_attrs()
    libs = []  # (rank, name, res dir, package, R.txt)
    for aar in aars:
        name = re.sub(r"-\d[\w.\-]*\.aar$", "", os.path.basename(aar))
        with zipfile.ZipFile(aar) as z:
            unpack_classes(aar, z)
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in names else ""
            res = os.path.join(WORK, "res", os.path.basename(aar)[:-4])
            if any(n.startswith("res/") and not n.endswith("/") for n in names):
                extract_res(z, res)
            else:
                res = None
        rank = FIRST.index(name) if name in FIRST else len(FIRST)
        libs.append((rank, name, res, package, rtxt))
    libs.sort(key=lambda l: (l[0], l[1]))
    res_dirs = [l[2] for l in libs if l[2] and os.path.isdir(l[2])]
    rewrite_res(res_dirs, public_attrs)
    public = os.path.join(WORK, "public")
    write_public_xml(public)
    rgen = os.path.join(WORK, "rgen")
    os.makedirs(rgen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", rgen, "-F", ap, "--output-text-symbols", WORK,
           "--min-sdk-version", "24", "--target-sdk-version", "34", "-S", public, "-S", APP_RES]
    for d in res_dirs:
        cmd += ["-S", d]
    run(cmd)
    final = parse_rtxt(open(os.path.join(WORK, "R.txt"), encoding="utf-8").read())
    packages = {}
    for _, _, _, package, rtxt in libs:
        if package in COMMITTED_R or not rtxt:
            continue
        packages.setdefault(package, {}).update(parse_rtxt(rtxt))
    for package, symbols in packages.items():
        write_library_r(package, symbols, final)
    write_test_config(ap)
    with open(stamp, "w") as f:
        f.write(digest)


def write_test_config(ap):
    dest = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(dest, exist_ok=True)
    with open(os.path.join(dest, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, ap, APP_PACKAGE))


if __name__ == "__main__":
    main()
