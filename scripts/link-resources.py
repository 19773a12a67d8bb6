#!/usr/bin/env python3
"""Resource step of the Maven build (pom.xml runs it at generate-sources, after the AARs are copied
to target/aar and target/aar-test):
- unpacks each AAR to target/unpacked and its classes.jar into target/classes (test AARs:
  target/test-classes), so that they are on the class paths; writes target/classpath.txt for javac;
- links src/main/res with a copy of each AAR's res/ (rewritten where Debian's aapt 1 can't read it)
  against Debian's framework-res.apk, with an include package that adds android:lStar (API 31);
- keeps every id that the R.java files in src/main/java list (attrs and styleables aside), through a
  generated public.xml;
- writes the R.java of every other AAR package to target/generated-sources/aapt, the resource apk
  and com/android/tools/test_config.properties for Robolectric."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
JAVA = os.path.join(ROOT, "src/main/java")
RES = os.path.join(ROOT, "src/main/res")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APK = os.path.join(T, "alvalix-res.apk")
GEN = os.path.join(T, "generated-sources/aapt")


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def unjar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.startswith("META-INF/") and not name.endswith("/") and name != "module-info.class":
                z.extract(name, dest)


def unpack(aar_root, dest):
    """Unpacks the AARs and their classes; returns the unpacked folders."""
    dirs = []
    for aar in sorted(glob.glob(os.path.join(aar_root, "*.aar"))):
        d = os.path.join(T, "unpacked", os.path.basename(aar)[:-4])
        dirs.append(d)
        if os.path.isdir(d) and os.path.isfile(os.path.join(dest, ".aar-" + os.path.basename(d))):
            continue
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs/*.jar")):
            if os.path.isfile(jar):
                unjar(jar, dest)
        write(os.path.join(dest, ".aar-" + os.path.basename(d)), "")
    return dirs


def rewrite_res(src, dst):
    """Copies one AAR's res/ to dst with the rewrites that aapt 1 needs."""
    macros = {}
    for f in glob.glob(os.path.join(src, "values*/*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(src):
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) >= 30:
            continue  # API 30+ framework names, unknown to framework-res.apk (API 29)
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if not name.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            x = open(s, encoding="utf-8").read()
            x = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], x)
            if folder.startswith("values"):
                x = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", x)
                x = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', x)
                x = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?\s*/>',
                           r'<attr name="\1"/>', x)
                x = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                           r'<item name="\1" type="dimen" format="fraction">\2</item>', x)
            elif folder.startswith("layout"):
                x = x.replace('"@id/', '"@+id/')
            write(d, x)


def own_r_files():
    return sorted(glob.glob(os.path.join(JAVA, "**/R.java"), recursive=True))


def public_xml(path):
    """The ids that the R.java files in src/main/java list (attrs and styleables aside)."""
    entries = {}
    for f in own_r_files():
        kind = None
        for line in open(f, encoding="utf-8"):
            c = re.search(r"static final class (\w+)", line)
            if c:
                kind = c.group(1)
            m = re.search(r"public static int (\w+) = (\d+);", line)
            if m and kind not in (None, "attr", "styleable"):
                name = m.group(1).replace("_", ".") if kind == "style" else m.group(1)
                entries[(kind, name)] = int(m.group(2))
    lines = ['    <public type="%s" name="%s" id="0x%08x"/>' % (k, n, i) for (k, n), i in sorted(entries.items())]
    write(path, '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(lines))


def lstar_package():
    """A tiny include package "android" that defines android:lStar at its API 31 id."""
    d = os.path.join(T, "lstar")
    write(os.path.join(d, "AndroidManifest.xml"),
          '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    write(os.path.join(d, "res/values/attrs.xml"), '<resources>\n    <attr name="lStar" format="float"/>\n'
          '    <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    apk = os.path.join(d, "lstar.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                    "-S", os.path.join(d, "res"), "-F", apk], check=True)
    return apk


def newest(paths):
    times = [os.path.getmtime(p) for p in paths if os.path.isfile(p)]
    for p in filter(os.path.isdir, paths):
        times += [os.path.getmtime(os.path.join(d, f)) for d, _, files in os.walk(p) for f in files + ["."]]
    return max(times)


def link(aars):
    inputs = [RES, MANIFEST, os.path.abspath(__file__), os.path.join(T, "aar")] + own_r_files()
    if os.path.exists(APK) and os.path.isdir(GEN) and os.path.getmtime(APK) >= newest(inputs):
        return
    work = os.path.join(T, "aar-res")
    shutil.rmtree(work, ignore_errors=True)
    packages, folders = [], []
    for d in aars:
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
        if pkg.group(1) not in packages:
            packages.append(pkg.group(1))
        if os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res")):
            folders.append(os.path.join(work, os.path.basename(d)))
            rewrite_res(os.path.join(d, "res"), folders[-1])
    public_dir = os.path.join(T, "res-public")
    public_xml(os.path.join(public_dir, "values/public.xml"))
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-I", FRAMEWORK, "-I", lstar_package(), "-J", GEN, "-F", APK,
           "--extra-packages", ":".join(packages), "-S", RES]
    for f in folders + [public_dir]:
        cmd += ["-S", f]
    run = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    # aapt warns for each look-up past the framework's attr count (android:lStar): noise, not errors.
    sys.stderr.write("".join(l for l in run.stderr.splitlines(True) if not l.startswith("ResourceType W")))
    if run.returncode:
        sys.exit("link-resources.py: aapt could not link the resources (errors above)")
    # The R classes kept in src/main/java are the ones compiled.
    for f in own_r_files():
        os.remove(os.path.join(GEN, os.path.relpath(f, JAVA)))


def main():
    classes, test_classes = os.path.join(T, "classes"), os.path.join(T, "test-classes")
    aars = unpack(os.path.join(T, "aar"), classes)
    unpack(os.path.join(T, "aar-test"), test_classes)
    deps = open(os.path.join(T, "deps-classpath.txt")).read().strip()
    write(os.path.join(T, "classpath.txt"), classes + os.pathsep + deps + "\n")
    link(aars)
    write(os.path.join(test_classes, "com/android/tools/test_config.properties"),
          "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.alvalix.sounds\n"
          % (MANIFEST, APK))


main()
